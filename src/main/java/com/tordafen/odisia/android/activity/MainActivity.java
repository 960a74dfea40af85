/*
 * Runs the signing screen. It decodes a launch request from the intent's data URI or extras, then
 * either fetches broker transactions and files or fetches an RM/EM signature request. The user
 * then picks a signing certificate from a USB token or a Feitian Bluetooth reader. Device
 * callbacks from DevicesManager or FeitianSmartCardManager arrive through the DeviceListener
 * methods, which switch the panels between no device, loading and certificate list, and refill the
 * list after filtering by the transaction's certificate filter and by signature key usage. The
 * chosen certificate is moved to list position 0, which the sign button reads before asking for a
 * PIN and starting the signature on a background thread. Reader type, skin, launch origin and the
 * Bluetooth permission flag live in the "Odisia" shared preferences, and errors go through
 * displayError, which opens ErrorActivity with a string resource looked up by name.
 */
package com.tordafen.odisia.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tordafen.lpcertfilter.LPCertFilter;
import com.tordafen.lpcertfilter.engine.FilteringContext;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.adapter.CertificatesListAdapter2;
import com.tordafen.odisia.android.adapter.ListAdapter;
import com.tordafen.odisia.android.adapter.data.AbstractCertificateEntry;
import com.tordafen.odisia.android.adapter.data.FakeCertificateEntry;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.adapter.data.SoftwareCertificateEntry;
import com.tordafen.odisia.android.bluetooth.BluetoothStateReceiver;
import com.tordafen.odisia.android.broker.SignatureCanceler;
import com.tordafen.odisia.android.broker.SignatureInitializer;
import com.tordafen.odisia.android.broker.TransactionFilesGetter;
import com.tordafen.odisia.android.broker.TransactionsFromGroupGetter;
import com.tordafen.odisia.android.device.DeviceListener;
import com.tordafen.odisia.android.device.DevicesManager;
import com.tordafen.odisia.android.feitian.FeitianSmartCardManager;
import com.tordafen.odisia.android.filter.CertificatesFilter;
import com.tordafen.odisia.android.model.APIType;
import com.tordafen.odisia.android.model.LaunchRequestDto;
import com.tordafen.odisia.android.sgs.LockRequestService;
import com.tordafen.odisia.android.sgs.SignatureRequest;
import com.tordafen.odisia.android.sgs.SignerCertificate;
import com.tordafen.odisia.android.util.ApplicationConstants;
import com.tordafen.odisia.android.util.AsteriskPasswordTransformationMethod;
import com.tordafen.odisia.android.util.ByteArrayToBase64TypeAdapter;
import com.tordafen.odisia.android.util.Dialogs;
import com.tordafen.odisia.android.util.FeitianException;
import com.tordafen.odisia.android.util.OdisiaAndroidException;
import com.tordafen.odisia.android.util.ReaderType;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;
import com.tordafen.odisia.broker.api.ErrorDto;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.transaction.CertificateFilter;
import com.tordafen.odisia.broker.api.transaction.LocalCertificateControl;
import com.tordafen.odisia.broker.api.transaction.TransactionDto;
import com.tordafen.odisia.em.api.evidences.SignedDtbsDto;
import com.tordafen.odisia.rm.api.documents.DocumentDto;
import com.tordafen.odisia.rm.api.requests.RequestDto;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements DeviceListener, View.OnClickListener {

    /**
     * Prefix put in front of log messages; the log tag itself is "Odisia" throughout.
     */
    public static final String TAG = "MainActivity: ";

    public static final Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).disableHtmlEscaping().create();

    /**
     * Same settings as gson, plus a Date reader that takes the JSON value as a number of
     * milliseconds since the epoch, so 0 becomes the epoch itself. A date sent as non-numeric text
     * fails the parse.
     */
    public static final Gson gsonSgs = new GsonBuilder().registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).disableHtmlEscaping().
            registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            }).create();

    /** The error a failure body holds, or null when the body is not an error JSON object with a code (empty, a gateway's HTML page, JSON without "code"). */
    public static ErrorDto parseErrorDto(String body) {
        try {
            // Malformed JSON raises JsonSyntaxException, a subclass of JsonParseException, so it
            // falls to the catch. A body that parses but has no code is turned into null by the
            // next line.
            ErrorDto errorDto = gson.fromJson(body, ErrorDto.class);
            return errorDto == null || errorDto.getCode() == null ? null : errorDto;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reference to this activity, set in onCreate and handed to helpers, dialogs and inner classes
     * that need a Context or the activity itself.
     */
    private MainActivity context;

    /**
     * Default skin, kept when the launch request names no skin or an unknown one; refreshUI writes
     * the skin in effect to preferences either way.
     */
    private Skin skin = Skin.purple;

    /**
     * Decoded launch request, set by refreshUI. Its API type decides between the broker flow and
     * the RM/EM flow in refreshUI, initComponents and onClick.
     */
    private LaunchRequestDto odisiaProtocolParams;

    public DevicesManager devicesManager;

    /**
     * Broker transactions; refreshUI resets this to an empty list at each broker launch.
     * initComponents lists their names in this order, initCertificatesFilter reads the filter of
     * element 0, and the cancel confirmation acts on element 0.
     */
    public List<TransactionDto> brokerSignTransactions;

    /**
     * Files across the broker transactions. The broker sign path starts from element 0 and
     * disables the cancel button when the list holds exactly one file.
     */
    public List<FileDto> brokerAllFiles;

    /**
     * Files per transaction id, read by viewTransactionDetails with the id of the tapped
     * transaction.
     */
    public Map<String, List<FileDto>> transactionsFiles;

    public AsyncHttpClient httpClient;

    public Set<String> attachmentDocumentProfiles;

    public Context applicationContext;

    private final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Progress dialog shared by refreshUI, signing and cancellation. deviceDetached closes it
     * unless a cancel is under way or isAlreadySigned is set.
     */
    public ProgressDialog progressDialog;

    private ListView transactionsList;

    /**
     * Adapter over the transaction names, built in the same order as brokerSignTransactions, so a
     * tapped position indexes that list directly.
     */
    private ListAdapter transactionsListAdpater;

    private String transactionGroupId;
    public String[] transactionIds;
    private String instanceId;

    private String brokerUrl;
    public String requesterName;
    private String rmUrl;
    private String emUrl;
    private String requestId;
    private String evidenceId;

    public boolean isTablet;

    LinearLayout certificatesListLoadingPanel;
    LinearLayout certificatesListPanel;
    LinearLayout chooseCertificatePanel;
    public LinearLayout noDevicePanel;
    public TextView noDeviceLabel;
    /**
     * Set by the cancel button of the signing progress dialog; each signing thread checks it once
     * before starting its work.
     */
    public boolean isSignatureCanceled = false;

    private final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Set true by deviceDetached; this class does not reset it.
     */
    public boolean isDeviceDetachedWhileSigning = false;

    /**
     * True from the tap on the cancel link until the user answers No. While it is true,
     * deviceDetached leaves progressDialog open.
     */
    public boolean isCancelSign = false;
    /**
     * Read by deviceDetached together with isCancelSign to keep progressDialog open; this class
     * does not set it.
     */
    public boolean isAlreadySigned = false;

    /**
     * Created only when the launch request is a lock request, and passed to SignerCertificate on
     * the RM/EM signing path.
     */
    LockRequestService lockRequestService;


    /**
     * Requested before Android 12 when coarse location is denied. Only the first result, coarse
     * location, decides the outcome in onRequestPermissionsResult.
     */
    private static final String[] BLE_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested from Android 12 on when BLUETOOTH_CONNECT is denied. onRequestPermissionsResult
     * judges the request by its first result, BLUETOOTH_SCAN.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private TextView cancelSign;

    private TextView requesterNameTextView;

    /**
     * Request parts passed as they are to SignerCertificate on the RM/EM path.
     */
    public List<String> partsJsonList;

    /**
     * Filter built from the first transaction's filter data. It stays null when there is no filter
     * or no data, and refreshCertificatesList then skips filtering.
     */
    private LPCertFilter certFilter;
    private String certFilterExpression;

    private CertificatesFilter certificatesFilter;

    private ListView certificatesList;

    private CertificatesListAdapter2 certificatesListAdpater;

    /**
     * PIN dialog of the sign flow, kept so deviceDetached can close it when the token goes away.
     */
    Dialog codePinDialog;

    /**
     * Built by applyReaderType for Feitian readers and shown by scanFeitian, so applyReaderType
     * must run first.
     */
    public ProgressDialog connectReaderDialog;

    /**
     * Reload menu item captured in onPrepareOptionsMenu; refreshDeviceImages and
     * refreshCertificatesList toggle its visibility.
     */
    private MenuItem reloadCertificate;

    /**
     * Current reader; applyReaderType sets it and stores its name under "readerType" when it
     * changes.
     */
    private ReaderType readerType;

    /**
     * Choice pending in the reader dialog. It starts equal to readerType, and the Validate button
     * applies it only if it differs.
     */
    private ReaderType newReaderType;

    public List<DocumentDto> documentsList;

    public RequestDto signatureRequest;

    public String requestJsonBase64Encoded;

    public List<SignedDtbsDto> signedDtbs;

    private Button sign;

    /**
     * While true, the reader dialog does not open and a Feitian reload is skipped;
     * refreshDeviceImages(true) shows the reload item only when it is true.
     */
    public boolean loadingCertificates;

    /**
     * Reader choice dialog. The switch listeners reach its positive button through this field, so
     * it must exist before any switch changes.
     */
    private AlertDialog alertDialog = null;

    // switchs
    private Switch switchUsb;
    private Switch switchFeitianB3;
    private Switch switchFeitianBLE;
    public ProgressDialog activateBluetoothDialog;
    /**
     * Written from the Bluetooth handler's threads and from onResume, and polled by the wait
     * thread in applyReaderType. volatile makes a write from one thread visible to the polling
     * thread.
     */
    public volatile boolean isBluetoothOn = false;
    /**
     * Created while the activity is built on the main thread, so this handler runs there; each
     * state message is copied into isBluetoothOn.
     */
    private Handler bluetoothStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages of any other kind are ignored. Within BLUETOOTH_STATE, an arg1 matching
            // neither STATE_ON nor STATE_OFF leaves isBluetoothOn unchanged.
            switch (msg.what) {
                case BluetoothStateReceiver.BLUETOOTH_STATE:
                    // state codes sent by BluetoothStateReceiver: 1 = on, 2 = off
                    switch (msg.arg1) {
                        case BluetoothStateReceiver.STATE_ON:
                            Thread thread = new Thread() {
                                public void run() {
                                    isBluetoothOn = true;
                                }
                            };
                            thread.start();
                            break;
                        case BluetoothStateReceiver.STATE_OFF:
                            Thread thread2 = new Thread() {
                                public void run() {
                                    isBluetoothOn = false;
                                }
                            };
                            thread2.start();
                            break;
                    }
            }
        }
    };
    /**
     * Built around the handler above; onResume registers it for ACTION_STATE_CHANGED and onPause
     * unregisters it.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(bluetoothStateHandler);

    public ReaderType getReaderType() {
        return readerType;
    }

    public void setReaderType(ReaderType readerType) {
        this.readerType = readerType;
    }

    public ReaderType getNewReaderType() {
        return newReaderType;
    }

    public void setNewReaderType(ReaderType newReaderType) {
        this.newReaderType = newReaderType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window created there uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        context = this;
        // Application context, used when colouring dialogs so the styling does not depend on this
        // activity's context.
        applicationContext = getApplicationContext();

        // The permission answer arrives later in onRequestPermissionsResult, so onCreate goes on
        // without waiting for it.
        requestBlePermissions();

        Log.d("Odisia", "Write to external storage requested successfully");

        Utils.setActionBarLogo(this, MainActivity.class);

        // The HTTP client has to exist before refreshUI, which hands it to the broker and RM/EM
        // request helpers.
        initBrokerHttpClient();
        refreshUI();
    }

    private void getSignTransactionInfosAndFiles(AsyncHttpClient httpClient, String brokerUrl, String transactionId, String instanceId) {
        TransactionFilesGetter transactionFilesGetter = new TransactionFilesGetter(this, this);
        // Called once per transaction id from the loop in refreshUI; the 0 is passed as given.
        transactionFilesGetter.getSignTransactionInputFiles(httpClient, brokerUrl, transactionId, 0, instanceId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Ends the USB device scan when the activity goes away, if a scan was ever started.
        if (devicesManager != null) {
            devicesManager.stopDevicesScan(context);
        }

        Log.d("Odisia", TAG + "MainActivity destroyed");
        finish();
    }

    public void requestBlePermissions() {
        PackageManager pm = getPackageManager();
        // Android 12 and later: the BLUETOOTH_CONNECT check decides whether to ask for the whole
        // Android 12 set. Between Android 6 and 11 the coarse location check decides. Below
        // Android 6 nothing is asked, since runtime permissions do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (pm.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, getPackageName()) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(ANDROID_12_BLE_PERMISSIONS, ApplicationConstants.ACCESS_BLUETOOTH_SCAN_CODE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(BLE_PERMISSIONS, ApplicationConstants.ACCESS_COARSE_LOCATION_REQUEST_CODE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Captures the reload item each time the menu is prepared; returning true keeps the menu
        // shown.
        reloadCertificate = menu.findItem(R.id.reload_certificate);
        return true;
    }

    /**
     * Binds the main views and fills the transaction list. It reads odisiaProtocolParams and, on
     * the broker path, brokerSignTransactions, so both must be set first. On the RM/EM path the
     * transaction label, transaction layout and cancel link are hidden.
     */
    public void initComponents() {
        requesterNameTextView = findViewById(R.id.requester_name);
        requesterNameTextView.setText(requesterName);

        sign = findViewById(R.id.sign);
        sign.setOnClickListener(this);

        cancelSign = findViewById(R.id.cancel_sign);
        cancelSign.setOnClickListener(this);

        if (odisiaProtocolParams.getApiType() == APIType.BROKER) {
            transactionsList = findViewById(R.id.transactions_list);
            List<String> brokerSignTransactionsNames = new ArrayList<>();

            for (TransactionDto transaction : brokerSignTransactions) {
                brokerSignTransactionsNames.add(transaction.getName());
            }

            int deviceDpi;
            isTablet = getResources().getBoolean(R.bool.isTablet);
            // With more than two transactions, a height of 66 dp on a phone or 146 dp on a tablet,
            // turned into pixels by dpToPixels, goes to setListviewHeight. With two or fewer the
            // list gets WRAP_CONTENT. For example, three transactions on a phone get 66 dp.
            if (brokerSignTransactionsNames.size() > 2) {
                if (isTablet) {
                    deviceDpi = 146;
                } else deviceDpi = 66;
                int listItemHeight = Utils.dpToPixels(context, deviceDpi);
                Utils.setListviewHeight(transactionsList, listItemHeight);
            } else {
                int listItemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                Utils.setListviewHeight(transactionsList, listItemHeight);
            }

            transactionsListAdpater = new ListAdapter(getApplicationContext(), R.layout.list_item, brokerSignTransactionsNames, true, false);

            transactionsList.setAdapter(transactionsListAdpater);
            transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position matches brokerSignTransactions because the names list was built
                    // in that order.
                    viewTransactionDetails(position);
                }
            });
        } else {

            TextView labelTransactions = findViewById(R.id.ccccc);
            labelTransactions.setVisibility(View.GONE);
            LinearLayout transactionLayout = findViewById(R.id.transactionLayout);
            transactionLayout.setVisibility(View.GONE);
            cancelSign.setVisibility(View.GONE);
        }
        chooseCertificatePanel = findViewById(R.id.choose_certificate_panel);
        certificatesListLoadingPanel = findViewById(R.id.certificates_list_loading_panel);
        certificatesListPanel = findViewById(R.id.certificates_list_panel);
        noDevicePanel = findViewById(R.id.no_device_panel);
        noDeviceLabel = findViewById(R.id.no_device_label);
    }


    /**
     * Only the first transaction's LocalCertificateControl is read, and a missing one sends the
     * user back to QRCodeScannerActivity. A filter with data loads a FilteringContext from the
     * bytes and keeps an LPCertFilter with its expression. A filter without data leaves certFilter
     * as it was, and any exception while loading ends on the same error screen.
     */
    public void initCertificatesFilter() {
        LocalCertificateControl localCertificateControl = brokerSignTransactions.get(0).getLocalCertificateControl();
        if (localCertificateControl == null) {
            displayError("Invalid transaction: LocalCertificateControl is mandatory", "broker_error_getTransactionsAndFiles", null, QRCodeScannerActivity.class);
            return;
        }

        CertificateFilter certificateFilter = localCertificateControl.getFilter();
        if (certificateFilter != null) {
            try {
                FilteringContext filteringContext = new FilteringContext();
                ByteArrayInputStream data = null;
                if (certificateFilter.getData() != null) {
                    data = new ByteArrayInputStream(certificateFilter.getData());
                }
                if (data != null) {
                    filteringContext.loadContext(data);
                    certFilter = new LPCertFilter(filteringContext);
                    certFilterExpression = certificateFilter.getExpression();
                }
            } catch (Exception e) {
                displayError("Error while parsing certificates filter", "broker_error_getTransactionsAndFiles", e, QRCodeScannerActivity.class);
            }

        }
    }

    /**
     * Starts the list with one placeholder entry reading no_certificate_found;
     * refreshCertificatesList replaces it once a token is read.
     */
    public void initCertificatesSpinner() {
        certificatesList = findViewById(R.id.certificates_list2);
        List<AbstractCertificateEntry> certificateEntries = new ArrayList<>();
        certificateEntries.add(new FakeCertificateEntry(getString(R.string.no_certificate_found)));

        certificatesListAdpater = new CertificatesListAdapter2(context, R.layout.certificates_list_item2, certificateEntries);
        certificatesList.setAdapter(certificatesListAdpater);
        certificatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                List<AbstractCertificateEntry> certificateEntries = new ArrayList<>();
                for (int i = 0; i < certificatesListAdpater.getCount(); i++) {
                    certificateEntries.add(certificatesListAdpater.getItem(i));
                }
                // Taps are ignored while the only entry is the placeholder, which is recognised by
                // comparing its text with the no_certificate_found string.
                if (certificateEntries.size() == 1
                        && certificateEntries.get(0).getFormattedCertificateCN().toString().equals(context.getString(R.string.no_certificate_found))) {
                    return;
                }

                // Shows the loading panel for 600 ms while the list is reordered, then brings the
                // list back.
                certificatesListPanel.setVisibility(View.GONE);
                certificatesListLoadingPanel.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        certificatesListLoadingPanel.setVisibility(View.GONE);
                        certificatesListPanel.setVisibility(View.VISIBLE);
                    }
                }, 600);

                certificatesListAdpater.setCertificateSelected(true);
                // move the selected entry to the top of the list
                AbstractCertificateEntry tempAbstractCertificateEntry = certificatesListAdpater.getItem(position);
                certificateEntries.set(0, tempAbstractCertificateEntry);
                certificateEntries.set(position, certificatesListAdpater.getItem(0));
                certificatesListAdpater.clear();
                certificatesListAdpater.addAll(certificateEntries);
                certificatesListAdpater.notifyDataSetChanged();
                certificatesList.smoothScrollToPosition(0);
                sign.setEnabled(true);
            }

        });

    }


    /**
     * Replaces any running USB scan with a new DevicesManager. refresh is handed over as given:
     * true from the reload menu item, false from applyReaderType.
     */
    public void scanDevices(boolean refresh) {
        refreshDeviceImages(false);

        // the scan it replaces ends, so that one scan at a time reads the cards
        if (devicesManager != null) {
            devicesManager.stopDevicesScan(context);
        }
        devicesManager = new DevicesManager(this.context, this);
        devicesManager.setRefresh(refresh);
        devicesManager.launchDevicesScan();
    }

    /**
     * Device callbacks can arrive off the UI thread, so the panel switch goes through
     * runOnUiThread. The connected state shows the loading panel and waits for
     * refreshCertificatesList; the other state shows the no-device panel. Both disable the sign
     * button until a new list or selection enables it.
     */
    public void refreshDeviceImages(final boolean deviceConnected) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceConnected) {
                    reloadCertificate.setVisible(loadingCertificates);
                    chooseCertificatePanel.setVisibility(View.VISIBLE);
                    certificatesListLoadingPanel.setVisibility(View.VISIBLE);
                    certificatesListPanel.setVisibility(View.GONE);
                    noDevicePanel.setVisibility(View.GONE);
                    sign.setEnabled(false);

                } else {
                    reloadCertificate.setVisible(false);
                    chooseCertificatePanel.setVisibility(View.GONE);
                    certificatesListLoadingPanel.setVisibility(View.GONE);
                    certificatesListPanel.setVisibility(View.GONE);
                    noDevicePanel.setVisibility(View.VISIBLE);
                    sign.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void permissionGrantedForDevice() {
        refreshDeviceImages(true);
    }

    @Override
    public void deviceDetached(int syncDetachedNumber) {
        isDeviceDetachedWhileSigning = true;

        certificatesListAdpater.setCertificateSelected(false);

        refreshDeviceImages(syncDetachedNumber > 0);

        // cancel triggers the dialog's cancel handling before dismiss removes it from the screen.
        if (codePinDialog != null) {
            codePinDialog.cancel();
            codePinDialog.dismiss();
        }

        // The progress dialog is left alone during a cancellation or once isAlreadySigned is set,
        // so those flows close it themselves.
        if (progressDialog != null && !isCancelSign && !isAlreadySigned) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    public void newDeviceAttached(int syncAttachedNumber) {

    }

    @Override
    public void cardNotPresentInToken() {
        Log.w("Odisia", TAG + "There is not smart card in the attached token!");
        // A token without a card is shown like no device at all.
        refreshDeviceImages(false);

    }

    @Override
    public void refreshCertificatesList(final List<NativeKeyEntry> keyEntries) {
        // we can't directly update the UI component here since the current call is from a non UI thread. So we launch that on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without a certFilter, the list is used exactly as the scan delivered it.
                List<NativeKeyEntry> keyEntriesFiltered = keyEntries;

                // filter first on certFilter (if there is one) then on signature keyUsage
                if (certFilter != null) {
                    // Filter keys according to filter sent within transaction response
                    certificatesFilter = new CertificatesFilter();
                    certificatesFilter.setKeyEntriesFilter(certFilter);
                    certificatesFilter.setKeyEntriesFilterExpression(certFilterExpression);
                    Log.i("Odisia", keyEntriesFiltered.size() + " key entries found before filtering.");
                    // Filtering runs only when both a filter and an expression are set; the
                    // expression is null when the transaction sent none.
                    if (certificatesFilter.getFilter() != null && certificatesFilter.getFilterExpression() != null) {
                        certificatesFilter.filterKeyEntries(keyEntriesFiltered);
                    }
                    Log.i("Odisia", keyEntriesFiltered.size() + " key entries found after filtering.");
                }

                List<NativeKeyEntry> finalKeyEntries = new ArrayList<>();
                for (NativeKeyEntry keyEntry : keyEntriesFiltered) {
                    // Keeps entries whose first certificate in the path passes
                    // Utils.isSignatureUsage; an entry failing it is dropped even if the filter
                    // kept it.
                    if (Utils.isSignatureUsage(keyEntry.getCertificatePath()[0].getKeyUsage())) {
                        finalKeyEntries.add(keyEntry);
                    }
                }

                Log.i("Odisia", finalKeyEntries.size() + " key entries found having signature keyUsage.");

                chooseCertificatePanel.setVisibility(View.VISIBLE);
                certificatesListLoadingPanel.setVisibility(View.GONE);
                certificatesListPanel.setVisibility(View.VISIBLE);
                noDevicePanel.setVisibility(View.GONE);

                certificatesListAdpater.setCertificateSelected(false);

                // When entries remain, the list is refilled and sign stays off until a tap. The
                // exception is exactly one certificate, which sits at position 0 and is selected
                // at once. More than four entries get a fixed 172 dp list on a phone or 292 dp on
                // a tablet; four or fewer wrap their content.
                if (finalKeyEntries.size() > 0) {
                    sign.setEnabled(false);
                    certificatesListAdpater.clear();
                    for (NativeKeyEntry keyEntry : finalKeyEntries) {
                        certificatesListAdpater.add(new NativeCertificateEntry(keyEntry));
                    }
                    if(finalKeyEntries.size() == 1){
                        certificatesListAdpater.setCertificateSelected(true);
                        sign.setEnabled(true);
                    }
                    int deviceDpi;
                    isTablet = getResources().getBoolean(R.bool.isTablet);

                    if (finalKeyEntries.size() > 4) {
                        if (isTablet) {
                            deviceDpi = 292;
                        } else deviceDpi = 172;
                        int listItemHeight = Utils.dpToPixels(context, deviceDpi);
                        Utils.setListviewHeight(certificatesList, listItemHeight);
                    } else {
                        int listItemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
                        Utils.setListviewHeight(certificatesList, listItemHeight);
                    }
                    certificatesListAdpater.notifyDataSetChanged();

                    reloadCertificate.setVisible(true);
                } else {
                    sign.setEnabled(false);
                    certificatesListAdpater.clear();
                    certificatesListAdpater.add(new FakeCertificateEntry(context.getString(R.string.no_certificate_found)));
                    certificatesListAdpater.notifyDataSetChanged();
                    reloadCertificate.setVisible(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // onClick serves the two views registered in initComponents: the sign button and the
        // cancel link.
        if (v == sign) {
            try {
                Log.d("Odisia", TAG + "sign button clicked");
                // Position 0 holds the selected certificate, put there by the tap handler or by
                // the single-entry case in refreshCertificatesList.
                final AbstractCertificateEntry selectedCertificateEntry = certificatesListAdpater.getItem(0);
                Date currentDate = Calendar.getInstance().getTime();
                Log.d("Odisia", TAG + "Current date/time: " + currentDate.toString());
                if (selectedCertificateEntry instanceof NativeCertificateEntry || selectedCertificateEntry instanceof SoftwareCertificateEntry) {
                    Date certNotAfterDate = selectedCertificateEntry.getCertificatePath()[0].getNotAfter();
                    Log.d("Odisia", TAG + "the not after date of the selected certificate: " + certNotAfterDate.toString());
                    // A certificate past its notAfter date stops the sign flow with
                    // error_certificate_expired. The back target is MainActivity, so this screen
                    // stays open.
                    if (currentDate.after(certNotAfterDate)) {
                        context.displayError("Certificate expired", "error_certificate_expired", null, MainActivity.class);
                        return;
                    }
                }
                if (selectedCertificateEntry instanceof NativeCertificateEntry || selectedCertificateEntry instanceof SoftwareCertificateEntry) {
                    Log.d("Odisia", TAG + "Selected certificate: " + selectedCertificateEntry.getFormattedCertificateCN());

                    final EditText passwordEditText = new EditText(this);

                    // The number class with the password variation gives a numeric keypad;
                    // AsteriskPasswordTransformationMethod masks the digits.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    passwordEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    passwordEditText.setFocusable(true);

                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams passwordText = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // These margins are in pixels: 60 on the left and 60 on the right.
                    passwordText.setMargins(60, 0, 60, 0);
                    layout.addView(passwordEditText, passwordText);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setView(layout);

                    alertDialogBuilder.setTitle(getString(R.string.code_pin)).setMessage(getString(R.string.enter_your_code_pin)).setCancelable(false).setPositiveButton(Html.fromHtml("<b>" + getString(R.string.validate) + "</b>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);

                            final String password = passwordEditText.getText().toString();
                            // An empty or whitespace-only PIN stops here with error_invalid_pin.
                            // The dialog has already closed, so the user taps sign again to retry.
                            if (password == null || password.trim().length() == 0) {
                                context.displayError("PIN code  invalid", "error_invalid_pin", null, MainActivity.class);
                                return;
                            }
                            Log.d("Odisia", TAG + "trying to sign the files...");
                            final NativeCertificateEntry nativeKeyEntry = (NativeCertificateEntry) selectedCertificateEntry;

                            // A new progress dialog for each signature. Its cancel button only
                            // sets isSignatureCanceled and closes the dialog, and a signing call
                            // already running is not interrupted from here.
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(getString(R.string.signing));
                            progressDialog.setCancelable(false);
                            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    isSignatureCanceled = true;
                                    Log.d("Odisia", TAG + "\"Cancel\" button clicked while performing signature. isSignatureCanceled: " + isSignatureCanceled);
                                    dialog.dismiss();
                                }
                            });
                            progressDialog.show();
                            Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, progressDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));

                            if (odisiaProtocolParams.getApiType() == APIType.BROKER) {
                                // With exactly one file, the cancel button is dimmed to half
                                // opacity and disabled; with two or more it stays usable.
                                if (brokerAllFiles.size() == 1) {
                                    Button cancelSignButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
                                    cancelSignButton.setAlpha(.5f);
                                    cancelSignButton.setEnabled(false);
                                }
                                // Signing runs on its own thread so network and token calls stay
                                // off the UI thread. It starts from file 0, passes the PIN as a
                                // char array, and does nothing if cancel was tapped before the
                                // thread ran.
                                new Thread() {
                                    public void run() {
                                        SignatureInitializer signatureInitializer = new SignatureInitializer(context);
                                        if (!isSignatureCanceled) {
                                            signatureInitializer.initializeLocalSignature(httpClient, brokerUrl, brokerAllFiles.get(0), nativeKeyEntry.getNativeKeyEntry(), password.toCharArray());
                                        }
                                    }
                                }.start();
                            } else {
                                if (documentsList.size() == 1) {
                                    Button cancelSignButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
                                    cancelSignButton.setAlpha(.5f);
                                    cancelSignButton.setEnabled(false);
                                }
                                // The RM/EM path follows the same pattern with SignerCertificate,
                                // passing the lock service, the request and evidence ids, the
                                // Base64 request and its parts.
                                new Thread() {
                                    public void run() {
                                        SignerCertificate signerCertificate = new SignerCertificate(context);
                                        if (!isSignatureCanceled) {
                                            signerCertificate.setSignerCertificate(httpClient, lockRequestService, rmUrl, emUrl, requestId, evidenceId, requestJsonBase64Encoded, partsJsonList, nativeKeyEntry.getNativeKeyEntry(), password.toCharArray());
                                        }
                                    }
                                }.start();
                            }

                        }
                    }).setNegativeButton(Html.fromHtml("<b>" + getString(R.string.cancel) + "</b>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // nothing to do
                        }
                    });
                    // show returns the dialog, kept in codePinDialog so that deviceDetached can
                    // close it; the soft keyboard is forced visible for the PIN.
                    codePinDialog = alertDialogBuilder.show();
                    codePinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    TextView textView = codePinDialog.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setGravity(Gravity.CENTER);
                    }

                    Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, codePinDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));


                } else {
                    Log.d("Odisia", TAG + "selected certificate is a fake certificate: " + selectedCertificateEntry.getFormattedCertificateCN());
                }
            } catch (Throwable throwable) {
                // Failures while building the dialog end on ErrorActivity with MainActivity as the
                // back target, so this activity stays open.
                displayError("Unexpected error while signing transactions", "broker_error_localSignature", throwable, MainActivity.class);
            }


        }

        if (v == cancelSign) {
            // Set before the confirmation opens, so a token removed while the user decides does
            // not close a progress dialog; the No button resets it.
            isCancelSign = true;
            try {
                // Dialog asking confirmation to cancel transactions
                Log.d("Odisia", TAG + "cancel sign transaction link clicked");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.cancel_transaction)).setMessage(getString(R.string.confirm_cancel_transaction)).setCancelable(false).setPositiveButton(Html.fromHtml("<b>" + getString(R.string.yes) + "</b>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(getString(R.string.canceling));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The cancellation is sent for the first transaction only.
                        SignatureCanceler signatureCanceler = new SignatureCanceler(context);
                        signatureCanceler.cancelSign(httpClient, brokerUrl, brokerSignTransactions.get(0));
                    }
                }).setNegativeButton(Html.fromHtml("<b>" + getString(R.string.no) + "</b>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the transactions are kept: signing goes on as before
                        isCancelSign = false;
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.show();
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.CENTER);
                }

                Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, alertDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));


            } catch (Throwable throwable) {
                displayError("Unexpected error while canceling signature transactions", "broker_error_cancelLocalSignature", throwable, MainActivity.class);
            }
        }
    }

    /**
     * Opens TransactionDetailsActivity with the tapped transaction and its files. The cast
     * requires the map value to be an ArrayList, or null, or it throws ClassCastException.
     */
    public void viewTransactionDetails(int position) {
        Log.d("Odisia", TAG + "view transaction details (transactionName: " + brokerSignTransactions.get(position).getName() + ")");
        TransactionDto transaction = brokerSignTransactions.get(position);
        List<FileDto> transactionFiles = transactionsFiles.get(transaction.getId());
        Intent intent = new Intent(context, TransactionDetailsActivity.class);
        intent.putExtra("transaction", transaction);
        intent.putExtra("transactionFiles", (ArrayList<FileDto>) transactionFiles);
        startActivity(intent);

    }

    /**
     * Logs the faulting value as the cause when it is a Throwable, otherwise the exception itself.
     * It then shows the string resource named error_ followed by the error code, so every code
     * shown this way needs such a resource.
     */
    private void displayErrorDialog(final OdisiaAndroidException error) {
        if (error.getFaultingValue() instanceof Throwable) {
            Log.e("Odisia", TAG + "displayErrorDialog: errorCode=" + error.getErrorCode() + ", errorMessage=" + error.getMessage(), (Throwable) error.getFaultingValue());
        } else {
            Log.e("Odisia", TAG + "displayErrorDialog: errorCode=" + error.getErrorCode() + ", errorMessage=" + error.getMessage(), error);
        }
        int errorStringId = context.getResources().getIdentifier("error_" + error.getErrorCode(), "string", context.getPackageName());
        Dialogs.showErrorDialog(context, context.getString(errorStringId), null);
    }

    /**
     * Looks the user message up by resource name and formats it with num, so a resource holding
     * one %d shows that number; the shorter overload passes 0. It opens ErrorActivity with
     * previousActivity as the back target. It finishes this activity unless that target is
     * MainActivity, which keeps the screen and its state for the way back.
     */
    public void displayError(String errorMessage, String stringName, int num, Throwable throwable, Class previousActivity) {
        int stringId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        String userMessage = String.format(getString(stringId), num);
        Log.e(("Odisia"), "Error occurred with Odisia Android:\nerrorMessage=" + errorMessage + "\nuserMessage=" + userMessage, throwable);
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("userMessage", userMessage);
        intent.putExtra("backActivity", previousActivity);
        startActivity(intent);
        if (previousActivity != MainActivity.class) {
            finish();
        }
    }

    public void displayError(String errorMessage, String stringName, Throwable throwable, Class previousActivity) {
        displayError(errorMessage, stringName, 0, throwable, previousActivity);
    }

    @Override
    public void onBackPressed() {
        // keep the task alive in the background instead of finishing the activity
        moveTaskToBack(true);
    }

    public void initBrokerHttpClient() {
        // loopj AsyncHttpClient: false turns off its NoHttpResponseException workaround, with HTTP
        // on port 80 and HTTPS on 443. These headers go with every request made through this
        // client.
        httpClient = new AsyncHttpClient(false, 80, 443);
        httpClient.addHeader("Accept", "application/json");
        httpClient.addHeader("Content-Type", "application/json");
        httpClient.addHeader("User-Agent", "Odisia Mobile Android 1.3.5");

        Log.d("Odisia", TAG + "Timeout for http requests is set to 1 minute.");
        // 300000 ms is five minutes.
        int timeoutMillis = 300000;
        httpClient.setTimeout(timeoutMillis);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in refreshUI would still return the first launch intent.
        this.setIntent(intent);
        refreshUI();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver lives only while the
        // activity is in the foreground.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // the receiver misses the changes made while paused: the adapter tells the state now
        isBluetoothOn = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Reads the launch request from the intent data URI, then the launcherRequest extra, then the
     * referrer extra, in that order. With none of them it ends on the error screen that returns to
     * the QR scanner. The decoded request then drives either the broker fetch or the RM/EM fetch.
     */
    public void refreshUI() {
        // ProgressDialog.show is static, so calling it through the field works even while
        // progressDialog is still null on the first run. The custom layout replaces the default
        // content.
        progressDialog = progressDialog.show(this.context, null, null, true, false);
        progressDialog.setContentView(R.layout.progress_layout);

        Intent intent = getIntent();

        String requestParamsString = null;
        // if app is woken up by intent filter
        Uri requestParamsUri = intent.getData();
        if (requestParamsUri != null) {
            requestParamsString = requestParamsUri.toString();

            // remember that the app was opened from a scheme
            SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is only ever set to true here; nothing in this class clears it.
            editor.putBoolean("isOpenedFromScheme", true);
            editor.apply();
        } else {

            // otherwise the launcher request may come as an intent extra
            requestParamsString = intent.getStringExtra("launcherRequest");

            if (requestParamsString == null) {

                // fall back to the referrer, set when the app has been installed from the Play Store
                String referrer = intent.getStringExtra("referrer");
                if (referrer != null) {

                    // remember that the app was installed from the Play Store
                    SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isInstalledFromPlayStore", true);
                    editor.apply();

                    requestParamsString = referrer;
                } else {
                    displayError("no launcherRequest specified", "error_launcherRequest_getting", null, QRCodeScannerActivity.class);
                    return;
                }
            }
        }

        try {
            // parse partners URLs from launcherRequest
            try {
                // A decoding failure, or a failure while starting a lock request, sends the user
                // back to the QR scanner.
                odisiaProtocolParams = Utils.decodeLauncherRequest(TAG, requestParamsString);

                if (odisiaProtocolParams.isLockRequest()) {
                    lockRequestService = new LockRequestService(this, httpClient, odisiaProtocolParams.getRmUrl(), odisiaProtocolParams.getRequestId(), odisiaProtocolParams.getEvidenceId());
                    lockRequestService.onStartLockRequest();
                }
            } catch (Exception e) {
                displayError("error while parsing launcherRequest", "error_launcherRequest_parsing", e, QRCodeScannerActivity.class);
                return;
            }

            // set application skin from app param
            if (odisiaProtocolParams.getSkin() != null) {
                try {
                    // Lowercased before valueOf, so PURPLE and Purple both give purple. A name
                    // matching no constant throws IllegalArgumentException, and the current skin
                    // stays.
                    skin = Skin.valueOf(odisiaProtocolParams.getSkin().toLowerCase());
                    Log.d("Odisia", TAG + "skin: " + skin);
                } catch (Exception e) {
                    // do Nothing just keep odisia default skin
                    Log.w("Odisia", TAG + "Invalid skin param: " + odisiaProtocolParams.getSkin() + " -> use default skin " + skin.name());
                }
            }

            // store application skin in shared preferences
            SharedPreferences sharedPreferences = context.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written on every launch, so other screens read the skin now in effect.
            editor.putString("skin", skin.toString());
            editor.apply();

            // broker case
            if (odisiaProtocolParams.getApiType() == APIType.BROKER) {

                // get brokerUrl
                brokerUrl = odisiaProtocolParams.getBrokerUrl();
                // verifyUrl has already shown the error screen when it returns false.
                if (!verifyUrl(brokerUrl)) {
                    return;
                }

                instanceId = odisiaProtocolParams.getInstanceId();
                Log.d("Odisia", TAG + "instance id: " + instanceId);
                // get the list of the transactions and files
                brokerSignTransactions = new ArrayList<TransactionDto>();
                brokerAllFiles = new ArrayList<>();
                transactionsFiles = new HashMap<>();

                transactionGroupId = odisiaProtocolParams.getTransactionGroupId();
                // A group id takes precedence, and the request's transaction ids are then ignored.
                // Without a group id, at least one transaction id is mandatory.
                if (transactionGroupId != null) {
                    TransactionsFromGroupGetter transactionsFromGroupGetter = new TransactionsFromGroupGetter(this, this);
                    transactionsFromGroupGetter.getTransactionsFromGroup(httpClient, brokerUrl, transactionGroupId, instanceId, 0);

                } else {
                    if (odisiaProtocolParams.getTransactionIds() == null || odisiaProtocolParams.getTransactionIds().length == 0) {
                        displayError("transactionIds is mandatory", "error_transactionIds_mandatory", null, QRCodeScannerActivity.class);
                        return;
                    } else {

                        transactionIds = odisiaProtocolParams.getTransactionIds();
                        // One fetch per id, each started in turn with the same client, broker URL
                        // and instance id.
                        for (int i = 0; i < transactionIds.length; i++) {
                            //get transactions and files in case we receive only ids
                            getSignTransactionInfosAndFiles(httpClient, brokerUrl, transactionIds[i], instanceId);
                        }
                    }
                }
            } else {

                // RM / EM case

                // get rmUrl
                rmUrl = odisiaProtocolParams.getRmUrl();
                if (!verifyUrl(rmUrl)) {
                    return;
                }
                // get emUrl
                emUrl = odisiaProtocolParams.getEmUrl();
                if (!verifyUrl(emUrl)) {
                    return;
                }

                // get requesterName from rmurl
                requesterName = (new URI(rmUrl)).getHost();
                requestId = odisiaProtocolParams.getRequestId();
                evidenceId = odisiaProtocolParams.getEvidenceId();

                // get the signature request
                SignatureRequest signatureRequest = new SignatureRequest(this, this);
                // Both server URLs and both ids go to the signature request fetch.
                signatureRequest.getSignatureRequest(httpClient, rmUrl, emUrl, requestId, evidenceId);

            }

        } catch (Throwable throwable) {
            displayError("Unexpected error while getting sign transactions and files", "broker_error_getTransactionsAndFiles", throwable, QRCodeScannerActivity.class);
        }
    }

    /**
     * Rejects null or blank strings, then anything java.net.URL cannot parse, such as a value with
     * no scheme or an unknown protocol. Each failure shows an error screen that returns to the QR
     * scanner, so callers only need to stop when false comes back.
     */
    public boolean verifyUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            displayError("emURL is mandatory", "error_serverUrl_mandatory", null, QRCodeScannerActivity.class);
            return false;
        }
        Log.d("Odisia", TAG + "Url : " + url);
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            displayError("brokerUrl is malformed", "error_serverUrl_malformed", e, QRCodeScannerActivity.class);
            return false;
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.reader_choice:
                // The reader cannot be changed while certificates are loading.
                if (!loadingCertificates) {
                    Log.d("Odisia", "Not loading certificates, so we can actually change reader");
                    displayReaderTypeChoiceDialog(this);
                } else Log.d("Odisia", "Loading certificates, so we cannot change reader right now");
                break;
            case R.id.reload_certificate:
                // A USB reload rescans with refresh set to true. For Feitian readers nothing
                // happens while loading. Otherwise a present card is read again behind the loading
                // panel, and without a card the current reader type is applied again without
                // writing preferences.
                if (getReaderType() == ReaderType.USB) {
                    scanDevices(true);
                } else {
                    if (!loadingCertificates) {
                        if (feitianSmartCardManager.isCardPresent()) {
                            refreshDeviceImages(true);
                            feitianSmartCardManager.readCeritificates(true);
                        } else applyReaderType(getReaderType(), this, false);
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three switches act as a radio group whose value is held in newReaderType. Validate
     * applies the choice only when it differs from the current reader. Cancel is disabled when no
     * reader type is set yet, so a first choice cannot be skipped.
     */
    public void displayReaderTypeChoiceDialog(final DeviceListener deviceListener) {
        setNewReaderType(getReaderType());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.choose_reader));

        //Here we are inflating custom layout which has the switch button

        View custView = getLayoutInflater().inflate(R.layout.reader_type_choice_dialog, null);
        alertDialogBuilder.setView(custView);

        switchUsb = custView.findViewById(R.id.switch_button_usb);
        switchFeitianB3 = custView.findViewById(R.id.switch_button_feitian_b3);
        switchFeitianBLE = custView.findViewById(R.id.switch_button_feitian_ble);


        switchUsb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this switch unchecks the other two and enables Validate. Unchecking it
                // disables Validate only when the other two are off as well.
                if (isChecked) {
                    switchFeitianB3.setChecked(false);
                    switchFeitianBLE.setChecked(false);
                    setNewReaderType(ReaderType.USB);
                    // getButton works here because these listeners fire only after alertDialog has
                    // been created and shown below.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    if (!switchFeitianB3.isChecked() && !switchFeitianBLE.isChecked()) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(.5f);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
        });

        switchFeitianB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchUsb.setChecked(false);
                    switchFeitianBLE.setChecked(false);
                    setNewReaderType(ReaderType.FEITIAN_B3);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    if (!switchUsb.isChecked() && !switchFeitianBLE.isChecked()) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(.5f);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
        });

        switchFeitianBLE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    switchFeitianB3.setChecked(false);
                    switchUsb.setChecked(false);
                    setNewReaderType(ReaderType.FEITIAN_BLE);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(1f);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    if (!switchUsb.isChecked() && !switchFeitianB3.isChecked()) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(.5f);
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            }
        });

        alertDialogBuilder.setCancelable(false).setPositiveButton(Html.fromHtml("<b>" + getString(R.string.validate) + "</b>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (getNewReaderType() == getReaderType()) {
                    Log.i("Odisia", "Do nothing, because the reader type is not changed.");
                } else {
                    applyReaderType(getNewReaderType(), deviceListener, true);
                }
            }
        }).setNegativeButton(Html.fromHtml("<b>" + getString(R.string.cancel) + "</b>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing to do
            }
        });
        // create and show come before the switches are set, since setChecked fires the listeners,
        // which need the dialog's buttons; an AlertDialog returns its buttons only after show.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAlpha(.5f);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // Pre-checking the current type also re-enables Validate through its listener. With no
        // type set yet, Validate stays disabled.
        if (getReaderType() == ReaderType.USB) {
            switchUsb.setChecked(true);
        } else if (getReaderType() == ReaderType.FEITIAN_B3) {
            switchFeitianB3.setChecked(true);
        } else if (getReaderType() == ReaderType.FEITIAN_BLE) {
            switchFeitianBLE.setChecked(true);
        }

        Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, alertDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));

        // Cancel stays available only when a switch is on; with none on, the user has to choose
        // and validate.
        if (switchUsb.isChecked() || switchFeitianB3.isChecked() || switchFeitianBLE.isChecked()) {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        } else {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAlpha(.5f);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    /**
     * Stores the reader under "readerType" only when readerTypeChanged is true, then shuts down
     * the other kind of reader and starts the matching scan. USB closes any Feitian reader on a
     * background thread and scans USB devices. A Feitian type stops the USB scan, closes the
     * Feitian reader, also stops its BLE scan for B3, and waits for Bluetooth before scanFeitian.
     */
    public void applyReaderType(ReaderType readerType, final DeviceListener deviceListener, boolean readerTypeChanged) {
        setReaderType(readerType);
        if (readerTypeChanged) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("readerType", getReaderType().name());
            editor.apply();
        }
        if (getReaderType() == ReaderType.USB) {
            noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R.mipmap.smartcard), null, null);
            noDeviceLabel.setText(getString(R.string.insert_card));
            if (feitianSmartCardManager != null) {
                Thread thread = new Thread() {
                    public void run() {
                        feitianSmartCardManager.stopBleScan();
                        feitianSmartCardManager.closeFeitianReader();
                    }
                };
                thread.start();
            }
            scanDevices(false);
        } else {
            // When called on the UI thread, runOnUiThread runs refreshDeviceImages' body at once,
            // so the INVISIBLE state set next is the one that stays.
            refreshDeviceImages(false);
            noDevicePanel.setVisibility(View.INVISIBLE);
            if (devicesManager != null) {
                devicesManager.stopDevicesScan(context);
            }
            if (feitianSmartCardManager != null) {
                Thread thread = new Thread() {
                    public void run() {
                        feitianSmartCardManager.closeFeitianReader();
                    }
                };
                thread.start();
            }
            if (getReaderType() == ReaderType.FEITIAN_B3) {
                if (feitianSmartCardManager != null) {
                    Thread thread = new Thread() {
                        public void run() {
                            feitianSmartCardManager.stopBleScan();
                        }
                    };
                    thread.start();
                }
            }

            // Prepared here and shown by scanFeitian. Its Close button leaves a hint in the
            // no-device panel with the reader-specific message.
            connectReaderDialog = new ProgressDialog(context);
            connectReaderDialog.setTitle(getString(R.string.scan));
            if (getReaderType() == ReaderType.FEITIAN_B3)
                connectReaderDialog.setMessage(getString(R.string.connect_feitian_reader));
            else if (getReaderType() == ReaderType.FEITIAN_BLE) {
                connectReaderDialog.setMessage(getString(R.string.connect_feitian_ble_reader));
            }
            connectReaderDialog.setCancelable(false);
            connectReaderDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    noDevicePanel.setVisibility(View.VISIBLE);
                    noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.bluetooth), null, null);
                    if (getReaderType() == ReaderType.FEITIAN_B3)
                        noDeviceLabel.setText(getString(R.string.connect_feitian_reader));
                    else if (getReaderType() == ReaderType.FEITIAN_BLE) {
                        noDeviceLabel.setText(getString(R.string.connect_feitian_ble_reader));
                    }
                }
            });

            // Three cases: an adapter that is off means waiting for activation, an adapter that is
            // on means scanning now, and no adapter means Bluetooth is not supported.
            if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Log.i("Odisia", "Bluetooth is OFF on this device. Please activate it and then connect your reader.");
                activateBluetoothDialog = new ProgressDialog(context);
                activateBluetoothDialog.setTitle(getString(R.string.scan));
                activateBluetoothDialog.setMessage(getString(R.string.activate_bluetooth));
                activateBluetoothDialog.setCancelable(false);
                activateBluetoothDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noDevicePanel.setVisibility(View.VISIBLE);
                        noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.bluetooth), null, null);
                        noDeviceLabel.setText(getString(R.string.activate_bluetooth));
                    }
                });
                activateBluetoothDialog.show();
                Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, activateBluetoothDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));
                Thread thread = new Thread() {
                    public void run() {
                        // Polls the volatile flag every 500 ms until the state receiver or
                        // onResume reports Bluetooth on. An interrupt is logged and polling goes
                        // on. The scan is then posted back to the UI thread.
                        while (!isBluetoothOn) {
                            try {
                                Log.d("Odisia", "Waiting for Bluetooth activation...");
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Log.e("Odisia", "Error Sleep while waiting for Bluetooth activation. This error is ignored.", e);
                            }
                        }
                        Log.d("Odisia", "Bluetooth is now activated on the device. We can move on.");

                        activateBluetoothDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scanFeitian(deviceListener);
                            }
                        });
                    }
                };
                thread.start();
            } else if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                scanFeitian(deviceListener);
            } else {
                Log.d("Odisia", "Bluetooth is not supported on this device!");
                noDevicePanel.setVisibility(View.VISIBLE);
                noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.bluetooth), null, null);
                noDeviceLabel.setText(getString(R.string.bluetooth_not_supported));
            }
        }
    }

    /**
     * Any non-USB reader needs the stored permission flag to be true. Otherwise permissions are
     * requested, and the scan continues from onRequestPermissionsResult instead.
     */
    public void scanFeitian(DeviceListener deviceListener) {
        // Requesting Bluetooth le permission
        if (getReaderType() != ReaderType.USB) {
            if (!getPermissionsBluetooth()) {
                Log.d("Odisia", "Device running on api level >= 23, so request access to location (mandatory for Bluetooth Le scan).");
                requestBlePermissions();
                return;
            }
        }

        connectReaderDialog.show();
        Utils.colorifyAlertTitleAndDeviderAndButtons(applicationContext, connectReaderDialog, Color.parseColor(Utils.getSkin(context).getHexColor()));
        feitianSmartCardManager = new FeitianSmartCardManager(context, deviceListener);
        scanFeitianReader(deviceListener);
    }

    // Scan feitian Reader
    private void scanFeitianReader(DeviceListener deviceListener) {
        try {
            // Builds a fresh manager and scans for the current reader type. A FeitianException's
            // message is used as the resource name of the error text, on a screen that returns
            // here.
            feitianSmartCardManager = new FeitianSmartCardManager(context, deviceListener);
            feitianSmartCardManager.scanFeitianReader(getReaderType());
        } catch (FeitianException e) {
            displayError("error feitian readerFind", e.getMessage(), e, MainActivity.class);
        }
    }

    /**
     * Reads the flag written by setPermissionsBluetooth. It defaults to false, so scanFeitian
     * keeps asking until a permission answer has been stored.
     */
    public boolean getPermissionsBluetooth() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
        Log.d("Odisia", String.valueOf(sharedPreferences.getBoolean("permission_bluetooth", false)));
        return sharedPreferences.getBoolean("permission_bluetooth", false);
    }

    public void setPermissionsBluetooth(boolean granted) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes to disk in the background, but the new value is visible at once to
        // getPermissionsBluetooth in this process.
        editor.putBoolean("permission_bluetooth", granted);
        editor.apply();
    }


    //Catch the event get Bluetooth Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each case judges only grantResults[0], and an empty array, as after a cancelled request,
        // counts as denied. A grant stores the flag and starts a Feitian scan with this activity
        // as listener. A denial stores false and shows ble_scan_could_not_be_launched in the
        // no-device panel.
        switch (requestCode) {
            case ApplicationConstants.ACCESS_COARSE_LOCATION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Odisia", "Location permission granted. Yay!");
                    setPermissionsBluetooth(true);
                    // With Bluetooth scan permission, we can move on scan Feitian reader
                    try {
                        feitianSmartCardManager = new FeitianSmartCardManager(context, this);
                        feitianSmartCardManager.scanFeitianReader(getReaderType());
                    } catch (FeitianException e) {
                        displayError("error feitian readerFind", e.getMessage(), e, MainActivity.class);
                    }
                } else {
                    Log.d("Odisia", "Location permission denied. Boo!");
                    setPermissionsBluetooth(false);
                    refreshDeviceImages(false);
                    noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.bluetooth), null, null);
                    noDeviceLabel.setText(context.getString(R.string.ble_scan_could_not_be_launched));
                }
                return;
            }
            case ApplicationConstants.ACCESS_BLUETOOTH_SCAN_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPermissionsBluetooth(true);
                    Log.d("Odisia", "Bluetooth scan permission granted. Yay!");
                    // With Bluetooth scan permission, we can move on scan Feitian reader
                    try {
                        feitianSmartCardManager = new FeitianSmartCardManager(context, this);
                        feitianSmartCardManager.scanFeitianReader(getReaderType());
                    } catch (FeitianException e) {
                        displayError("error feitian readerFind", e.getMessage(), e, MainActivity.class);
                    }
                } else {
                    Log.d("Odisia", "Bluetooth scan permission denied. Boo!");
                    setPermissionsBluetooth(false);
                    refreshDeviceImages(false);
                    noDeviceLabel.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.bluetooth), null, null);
                    noDeviceLabel.setText(context.getString(R.string.ble_scan_could_not_be_launched));
                }
                return;
            }
            case ApplicationConstants.WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Odisia", "Write to external storage permission granted. Yay!");

                    if (isExternalStorageWritable()) {
                        Log.d("Odisia", "MainActivity: Logs to file config. isExternalStorageWritable = true.");

                        // Configuration of logcat file

                        File tordaFenDir = new File(Environment.getExternalStorageDirectory() + "/TordaFen");
                        File odisiaDir = new File(tordaFenDir + "/OdisiaAndroid");

                        File logsDir = new File(odisiaDir + "/Logs");

                        // One session folder per grant, named from day-month-year and
                        // hour-minute-second joined by two underscores. It holds a logcat file
                        // named with the current milliseconds.
                        long currentTimeMillis = System.currentTimeMillis();
                        Timestamp ts = new Timestamp(currentTimeMillis);
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        DateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
                        String folderName = dateFormat.format(ts) + "__" + timeFormat.format(ts);
                        File sessionDir = new File(logsDir + "/" + folderName);

                        File logcatFile = new File(sessionDir, "logcat" + currentTimeMillis + ".txt");

                        // mkdir creates one level only, so the folders are created parent first;
                        // an existing folder is left as it is.
                        if (!tordaFenDir.exists()) {
                            tordaFenDir.mkdir();
                        }

                        if (!odisiaDir.exists()) {
                            odisiaDir.mkdir();
                        }

                        if (!logsDir.exists()) {
                            logsDir.mkdir();
                        }

                        if (!sessionDir.exists()) {
                            sessionDir.mkdir();
                        }

                        // Clear the logs, then write logcat to the session file
                        try {
                            // Clears the buffer first, so the file starts with this session's
                            // logs, then starts a logcat process writing to that file.
                            Runtime.getRuntime().exec("logcat -c");
                            Runtime.getRuntime().exec("logcat -f " + logcatFile);
                            Log.d("Odisia", "MainActivity: Logs to file config. logcat command executed successfully.");
                        } catch (IOException e) {
                            Log.e("Odisia", "MainActivity: Error while trying to write logcat to file: Error while executing Logcat commands!", e);
                        }
                    } else if (isExternalStorageOnlyReadable()) {
                        Log.e("Odisia", "MainActivity: Error while trying to write logcat to file: External storage is only readable!");
                    } else {
                        Log.e("Odisia", "MainActivity: Error while trying to write logcat to file: External storage is neither writable nor readable!");
                    }
                } else {
                    Log.d("Odisia", "Write to external storage permission denied. Boo!");
                }
                return;
            }
        }
        // other 'case' lines to check for other
        // permissions this app might request
    }


    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED is the state of storage mounted with both read and write access.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageOnlyReadable() {
        String state = Environment.getExternalStorageState();
        // True only for the read-only mounted state; a writable mount returns false here.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    //Use Feitian Sdk to get the Feitian device
    public FeitianSmartCardManager feitianSmartCardManager = null;

}
