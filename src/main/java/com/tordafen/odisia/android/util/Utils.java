package com.tordafen.odisia.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.CertificateDetailsActivity;
import com.tordafen.odisia.android.activity.CertificateIssuerDetailsActivity;
import com.tordafen.odisia.android.activity.CertificateSubjectDetailsActivity;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.activity.TransactionDetailsActivity;
import com.tordafen.odisia.android.feitian.LocalNativeKeyEntry;
import com.tordafen.odisia.android.model.LaunchRequestDto;
import com.tordafen.token.CardType;
import com.tordafen.token.SmartCardManager;
import com.tordafen.token.provider.LPNativeProvider;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;

public class Utils {

    /**
     * Builds a comma-separated string of the subject's values for the keys in certSubjectDNKeys,
     * in the order given, using getDNValue; keys that are unknown or absent from the name are
     * skipped. For example, keys "CN, O" on a subject with CN=Test User and O=Example give "Test
     * User, Example".
     */
    public static String getFormattedSubjectDN(X509Certificate cer, String certSubjectDNKeys) {
        StringBuffer sb = new StringBuffer();
        X509Name x509name;
        ASN1InputStream aIn;

        aIn = new ASN1InputStream(cer.getSubjectX500Principal().getEncoded());
        try {
            // If the principal cannot be parsed, the raw DN string is returned and the key list is
            // ignored.
            x509name = new X509Name(ASN1Sequence.getInstance(aIn.readObject()));
        } catch (IOException e) {
            return cer.getSubjectDN().getName();
        }

        if (certSubjectDNKeys != null) {
            String[] keys = certSubjectDNKeys.split(",");
            for (String key : keys) {
                key = key.trim();
                String value = getDNValue(x509name, key);
                if (value != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    // Trimming removes the trailing space that getDNValue appends after each
                    // value.
                    value = value.trim();
                    sb.append(value);
                }
            }
        }

        // A null key list or no matching values yields "-", so callers never get an empty string.
        if (sb.length() == 0) {
            sb.append("-");
        }

        return sb.toString();
    }

    /**
     * Same as getFormattedSubjectDN but reads the issuer principal; the parse-failure fallback is
     * the raw issuer DN.
     */
    public static String getFormattedIssuerDN(X509Certificate cer, String certIssuerDNKeys) {
        StringBuffer sb = new StringBuffer();
        X509Name x509name;
        ASN1InputStream aIn;

        aIn = new ASN1InputStream(cer.getIssuerX500Principal().getEncoded());
        try {
            x509name = new X509Name(ASN1Sequence.getInstance(aIn.readObject()));
        } catch (IOException e) {
            return cer.getIssuerDN().getName();
        }

        if (certIssuerDNKeys != null) {
            String[] keys = certIssuerDNKeys.split(",");
            for (String key : keys) {
                key = key.trim();
                String value = getDNValue(x509name, key);
                if (value != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    value = value.trim();
                    sb.append(value);
                }
            }
        }
        if (sb.length() == 0) {
            sb.append("-");
        }

        return sb.toString();
    }

    /**
     * Fixes the list view's height to the sum of its item heights plus the dividers between them,
     * so every row is laid out at once. Each row is inflated fresh (convertView null), so the cost
     * grows with the item count. A missing adapter leaves the height unchanged.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        //measure every item to get the total height
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            // Measuring with spec 0 (UNSPECIFIED) lets each row report its natural height without
            // parent constraints.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //apply the total height including the dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Three rows of 50 px with a 2 px divider give 150 + 2*2 = 154; Math.max keeps an empty
        // adapter at 0 instead of subtracting one divider.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
    }

    /**
     * Maps the key, lower-cased, to an OID through X509Name.DefaultLookUp, so "CN" and "cn" match
     * alike. Every value for that OID is appended followed by a space, e.g. two OU values give "A
     * B ". Returns null when the key is unknown or has no values.
     */
    private static String getDNValue(X509Name x509name, String key) {
        StringBuffer sb = new StringBuffer();

        ASN1ObjectIdentifier asn1ObjectIdentifier = (ASN1ObjectIdentifier) X509Name.DefaultLookUp.get(key.toLowerCase());
        if (asn1ObjectIdentifier != null) {
            Vector values = x509name.getValues(asn1ObjectIdentifier);
            for (Iterator it = values.iterator(); it.hasNext(); ) {
                sb.append(it.next());
                sb.append(" ");
            }
        }

        if (sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Looks up a dotted OID string in the subject name; see getValueFromOID for the result format.
     */
    public static String getValueFromOIDforSubject(X509Certificate x509Certificate, String oid) {
        ASN1InputStream aIn = new ASN1InputStream(x509Certificate.getSubjectX500Principal().getEncoded());
        return getValueFromOID(aIn, oid);
    }

    /**
     * Same as getValueFromOIDforSubject but for the issuer name.
     */
    public static String getValueFromOIDforIssuer(X509Certificate x509Certificate, String oid) {
        ASN1InputStream aIn = new ASN1InputStream(x509Certificate.getIssuerX500Principal().getEncoded());
        return getValueFromOID(aIn, oid);
    }

    /**
     * Returns every value for the OID joined by spaces with a trailing space, unlike the trimmed
     * formatted DN. It returns null when the name cannot be parsed or the OID is not present.
     */
    private static String getValueFromOID(ASN1InputStream aIn, String oid) {
        X509Name x509name;

        try {
            x509name = new X509Name(ASN1Sequence.getInstance(aIn.readObject()));
        } catch (IOException e) {
            Log.e("Odisia", "Cannot construct X509Name form X509Certificate.", e);
            return null;
        }

        ASN1ObjectIdentifier asn1ObjectIdentifier = new ASN1ObjectIdentifier(oid);

        StringBuffer sb = new StringBuffer();

        Vector values = x509name.getValues(asn1ObjectIdentifier);
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            sb.append(" ");
        }
        if (sb.length() == 0) {
            Log.d("Odisia", "No value retrieved for oid " + oid);
            return null;
        }
        Log.d("Odisia", "Value retrieved for oid " + oid + ": " + sb.toString());
        return sb.toString();
    }

    /**
     * Indexes follow X509Certificate.getKeyUsage order; index 1 is nonRepudiation, which this code
     * treats as signature use. The array must be non-null and hold at least two entries.
     */
    public static boolean isSignatureUsage(boolean[] usages) {
        if (usages[1]) {
            return true;
        }
        return false;
    }

    /**
     * Index 0 is digitalSignature, treated here as authentication use.
     */
    public static boolean isAuthenticationUsage(boolean[] usages) {
        if (usages[0]) {
            return true;
        }
        return false;
    }

    /**
     * True for keyEncipherment (2), dataEncipherment (3) or encipherOnly (7); the array needs at
     * least eight entries.
     */
    public static boolean isEncryptionUsage(boolean[] usages) {
        if (usages[2] ||
                usages[3] ||
                usages[7]) {
            return true;
        }
        return false;
    }

    public static LaunchRequestDto decodeLauncherRequest(String TAG, String launcherRequest) {
        Gson gson = new Gson();

        Log.d("Odisia", TAG + "launcher request encoded: " + launcherRequest);

        String b64 = launcherRequest.substring(launcherRequest.indexOf("odisia://") + "odisia://".length(), launcherRequest.length());
        b64 = b64.replaceAll("-", "+");
        b64 = b64.replaceAll("_", "/");
        // The padding equal sign is given as tilde
        b64 = b64.replaceAll("~", "=");
        // Restore the base64 padding
        String base64 = base64urlToBase64(b64);
        Log.d("Odisia", TAG + "base64urlToBase64: " + base64);

        // The decoded bytes become text with the platform default charset before Gson reads them.
        String sdto = new String(Base64.decode(base64));
        Log.d("Odisia", TAG + "launcher request decoded: " + sdto);

        return gson.fromJson(sdto, LaunchRequestDto.class);
    }

    /**
     * Appends '=' until the length is a multiple of four. A length of 10 gives 10 % 4 = 2, so pad
     * = 2 and "==" is added; a length of 12 is returned unchanged.
     */
    public static String base64urlToBase64(String base64url) {
        StringBuilder base64 = new StringBuilder(base64url);

        int pad = 0;
        if (base64.length() % 4 != 0) {
            pad = 4 - base64.length() % 4;
            // new char[pad] holds pad NUL characters, and each is replaced by '=' to form the
            // padding.
            String padString = new String(new char[pad]).replace("\0", "=");
            base64.append(padString);
        }

        return base64.toString();
    }

    /**
     * Reads the "skin" name from the private "Odisia" preferences, defaulting to purple's name
     * when none is stored.
     */
    public static Skin getSkin(AppCompatActivity activity) {
        SharedPreferences pref = activity.getSharedPreferences("Odisia", Context.MODE_PRIVATE);
        String skin = pref.getString("skin", Skin.purple.toString());
        return Skin.toSkin(skin);
    }

    /**
     * Chooses the action bar layout by skin and shows the up arrow only for the four detail
     * activities. A skin other than purple, black or golden gets no custom view. The activity must
     * have a support action bar.
     */
    public static void setActionBarLogo(AppCompatActivity activity, Class activityClass) {
        Skin skin = Utils.getSkin(activity);

        ActionBar mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(false);
        // setDisplayOptions replaces the whole option mask, so flags set before it are cleared;
        // the up-arrow flag is set after it and so is kept.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        if (skin == Skin.purple) {
            mActionBar.setCustomView(R.layout.action_bar_purple);
        } else if (skin == Skin.black) {
            mActionBar.setCustomView(R.layout.action_bar_black);
        } else if (skin == Skin.golden) {
            mActionBar.setCustomView(R.layout.action_bar_golden);
        }

        if (activityClass == TransactionDetailsActivity.class ||
                activityClass == CertificateDetailsActivity.class ||
                activityClass == CertificateIssuerDetailsActivity.class ||
                activityClass == CertificateSubjectDetailsActivity.class) {

            mActionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Title and divider are found through framework ids resolved by name with getIdentifier and
     * are always set to odisia_black; only the buttons use textColor and lose all caps. The dialog
     * must be an android.app.AlertDialog for the cast to succeed, and missing views or buttons are
     * skipped by the null checks.
     */
    public static void colorifyAlertTitleAndDeviderAndButtons(Context context, Dialog dialog, int textColor) {
        TextView alertTitle = dialog.findViewById(
                dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
        if (alertTitle != null) {
            alertTitle.setTextColor(context.getResources().getColor(R.color.odisia_black));

        }

        View dialogDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dialogDivider != null) {
            dialogDivider.setBackgroundColor(context.getResources().getColor(R.color.odisia_black));
        }

        AlertDialog alertDialog = (AlertDialog) dialog;
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setTextColor(textColor);
            btnPositive.setAllCaps(false);
        }
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) {
            btnNegative.setTextColor(textColor);
            btnNegative.setAllCaps(false);
        }
    }

    /**
     * Scales by screen density and rounds half up by adding 0.5 before truncating: 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Sets a fixed height in pixels and requests a new layout pass so the change takes effect.
     */
    public static void setListviewHeight(ListView lv, int size) {
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = size;
        lv.setLayoutParams(params);
        lv.requestLayout();
    }

    /**
     * Packs eight flags per byte, most significant bit first; flags beyond the last full group of
     * eight are dropped. Ten flags give one byte, and the pattern true followed by six false and
     * one true gives 0x81.
     */
    public static byte[] BooleansToBytes(boolean[] bools) {
        int scale = 8;
        int size = bools.length;
        byte[] ret = new byte[size / scale];
        for (int i = 0; i < ret.length; i++) {
            for (int j = 0; j < scale; j++) {
                // most significant bit first
                if (bools[scale * i + j]) {
                    // 128 >> j sets bit 7 - j, so flag j of the group lands at position j counted
                    // from the left.
                    ret[i] |= 128 >> j;
                }
            }
        }
        return ret;
    }

    /**
     * Masking with 0xFF yields unsigned values from 0 to 255, so byte 0xF0 becomes 240 rather than
     * -16.
     */
    public static int[] BytesToInts(byte[] barray) {
        int[] ret = new int[barray.length];
        for (int i = 0, j = 0; i < barray.length; i++, j++) {
            ret[j] |= barray[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Each byte becomes two upper-case hex digits with a leading zero where needed, so {0x0A,
     * 0xFF} gives "0AFF" and an empty array gives "".
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Converts only the first len bytes; len must not exceed b.length.
     */
    public static String Bytes2HexString(byte[] b, int len) {
        String ret = "";
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Stores the certificate chain as Base64 strings of each DER encoding, in chain order,
     * together with the key reference. An encoding failure is rethrown unchecked.
     */
    public static LocalNativeKeyEntry serializeNativeKeyEntry(NativeKeyEntry nativeKeyEntry) {
        Base64 e = new Base64();
        String str;
        List<String> certificatePath = new ArrayList<>();
        ByteArrayOutputStream aos = new ByteArrayOutputStream();

        for(X509Certificate certificate : nativeKeyEntry.getCertificatePath()) {
            try {
                str = new String(e.encode(certificate.getEncoded()));
                certificatePath.add(str);
            } catch (CertificateEncodingException ex) {
                throw new RuntimeException(ex);
            }
        }

        return new LocalNativeKeyEntry(certificatePath, nativeKeyEntry.getKeyRef());
    }

    /**
     * Reverses serializeNativeKeyEntry by decoding each Base64 string and parsing it as an X.509
     * certificate, keeping the stored order. Card type, token id and a new LPNativeProvider over
     * smartCardManager come from the caller, because only the chain and key reference are stored.
     */
    public static NativeKeyEntry deserializeNativeKeyEntry(LocalNativeKeyEntry localNativeKeyEntry, CardType cardToUse, String tokenId, SmartCardManager smartCardManager) {
        Base64 d = new Base64();
        List <X509Certificate> certificateChain = new ArrayList <>();

        for(String certificateStr : localNativeKeyEntry.getCertificatePath()) {
            byte b[] = new byte[0];
            try {
                b = d.decode(certificateStr);
                ByteArrayInputStream bIn = new ByteArrayInputStream(b);
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(bIn);
                certificateChain.add(certificate);
            } catch (CertificateException e) {
                throw new RuntimeException(e);
            }

        }

        return new NativeKeyEntry(cardToUse, tokenId, certificateChain.toArray(new X509Certificate[certificateChain.size()]), localNativeKeyEntry.getKeyRef(), new LPNativeProvider(smartCardManager));
    }

    /**
     * The context must be a MainActivity, or the cast throws; this file is separate from the
     * "Odisia" preferences used for the skin.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return ((MainActivity)context).getSharedPreferences("certificatesSharedPref", Context.MODE_PRIVATE);
    }

}
