package com.tordafen.odisia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.activity.CertificateDetailsActivity;
import com.tordafen.odisia.android.activity.MainActivity;
import com.tordafen.odisia.android.adapter.data.AbstractCertificateEntry;
import com.tordafen.odisia.android.adapter.data.FakeCertificateEntry;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.adapter.data.SoftwareCertificateEntry;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The custom CertificatesListAdapter2 adapter displays information about a set of certificates in a drop-down menu
 * or a certificates list of the MainActivity.
 */
public class CertificatesListAdapter2 extends ArrayAdapter<AbstractCertificateEntry> {

    private Context context;
    /**
     * This default is always overwritten in the constructor.
     */
    private Skin skin = Skin.purple;
    /**
     * Set through setCertificateSelected(). It only affects the row at position 0.
     */
    boolean isCertificateSelected = false;

    /**
     * Constructor of the CertificatesListAdapter2 class.
     */
    public CertificatesListAdapter2(Context context, int resource, List<AbstractCertificateEntry> objects) {
        super(context, resource, objects);
        this.context = context;
        // Get the skin.
        this.skin = Utils.getSkin((MainActivity) context);
    }

    /**
     * @see android.widget.SpinnerAdapter#getDropDownView(int, View, ViewGroup)
     * @return the drop down view for the drop-down menu
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     * @return the main view for a row of the drop-down menu
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // The entry is final so the click listener below can capture it.
        final AbstractCertificateEntry certEntry = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the custom certificates list layout.
        View row = inflater.inflate(R.layout.certificates_list_item2, parent, false);
        // Display the formatted certificate CN (common name) attribute in the drop-down and certificates list.
        // Also, depending on the certificate key usage (authentication, encryption, signing) display a different icon.
        final TextView certificateCn = row.findViewById(R.id.certificate_cn2);
        certificateCn.setText(certEntry.getFormattedCertificateCN());

        LinearLayout certificateInformationLayout = row.findViewById(R.id.certificate_information_layout);
        // The listener is attached to every row. For fake entries it does nothing, and their info
        // icon is hidden further down.
        certificateInformationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (certEntry instanceof NativeCertificateEntry || certEntry instanceof SoftwareCertificateEntry) {
                    X509Certificate[] chain = certEntry.getCertificatePath();
                    X509Certificate cert = chain[0];
                    Log.d("Odisia", "view certificate details for CN: " + certEntry.getFormattedCertificateCN());
                    Intent intent = new Intent(context, CertificateDetailsActivity.class);
                    // X509Certificate is Serializable, so it travels as a Serializable extra.
                    intent.putExtra("certificate", cert);
                    context.startActivity(intent);
                }
            }
        });

        ImageView certificateInformation = row.findViewById(R.id.certificate_information);
        // Change the icon source based on the skin.
        if (skin == Skin.purple) {
            certificateInformation.setImageResource(R.mipmap.info_purple);
        } else if (skin == Skin.black) {
            certificateInformation.setImageResource(R.mipmap.info_black);
        } else if (skin == Skin.golden) {
            certificateInformation.setImageResource(R.mipmap.info_golden);
        }

        // If this is a native or software certificate, check its certificate usage
        // and set the corresponding icon to the spinner item.
        if (certEntry instanceof NativeCertificateEntry || certEntry instanceof SoftwareCertificateEntry) {
            X509Certificate[] chain = certEntry.getCertificatePath();
            X509Certificate cert = chain[0];
            // This is null when the certificate has no key usage extension, and the Utils checks
            // below then receive that null.
            boolean[] keyUsage = cert.getKeyUsage();

            // Holds the check icon for whichever skin is active. It stays null for any other skin,
            // so the check is omitted but the usage icon is still drawn.
            Drawable checkIcon = null;
            if (skin == Skin.purple) {
                checkIcon = getContext().getResources().getDrawable(R.mipmap.check_purple);
            } else if (skin == Skin.black) {
                checkIcon = getContext().getResources().getDrawable(R.mipmap.check_black);
            } else if (skin == Skin.golden) {
                checkIcon = getContext().getResources().getDrawable(R.mipmap.check_golden);
            }

            // The seven blocks cover every non-empty combination of the three usages, so at most
            // one matches. For example, encryption plus signing without authentication matches
            // only the encrypt_sign block. With none of the three usages, no compound drawable is
            // set.
            if (Utils.isEncryptionUsage(keyUsage) && Utils.isAuthenticationUsage(keyUsage) && Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "encryption/authentication/signing" usage.
                Drawable encryptAuthSignIcon = getContext().getResources().getDrawable(R.mipmap.encrypt_auth_sign);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    // The parameters are left, top, right, bottom: check on the left, usage icon
                    // on the right.
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, encryptAuthSignIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, encryptAuthSignIcon, null);
                }
            }

            if (Utils.isEncryptionUsage(keyUsage) && !Utils.isAuthenticationUsage(keyUsage) && !Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "encryption" usage only.
                Drawable encryptIcon = getContext().getResources().getDrawable(R.mipmap.encrypt);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, encryptIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, encryptIcon, null);
                }
            }

            if (!Utils.isEncryptionUsage(keyUsage) && Utils.isAuthenticationUsage(keyUsage) && !Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "authentication" usage only.
                Drawable authIcon = getContext().getResources().getDrawable(R.mipmap.auth);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, authIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, authIcon, null);
                }
            }

            if (!Utils.isEncryptionUsage(keyUsage) && !Utils.isAuthenticationUsage(keyUsage) && Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "signing" usage only.
                Drawable signIcon = getContext().getResources().getDrawable(R.mipmap.sign);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, signIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, signIcon, null);
                }
            }

            if (Utils.isEncryptionUsage(keyUsage) && Utils.isAuthenticationUsage(keyUsage) && !Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "encryption/authentication" usage only.
                Drawable encryptAuthIcon = getContext().getResources().getDrawable(R.mipmap.encrypt_auth);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, encryptAuthIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, encryptAuthIcon, null);
                }
            }

            if (!Utils.isEncryptionUsage(keyUsage) && Utils.isAuthenticationUsage(keyUsage) && Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "authentication/signing" usage only.
                Drawable authSignIcon = getContext().getResources().getDrawable(R.mipmap.auth_sign);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, authSignIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, authSignIcon, null);
                }
            }

            if (Utils.isEncryptionUsage(keyUsage) && !Utils.isAuthenticationUsage(keyUsage) && Utils.isSignatureUsage(keyUsage)) {
                // Certificates with "encryption/signing" usage only.
                Drawable encryptSignIcon = getContext().getResources().getDrawable(R.mipmap.encrypt_sign);
                // Show the check icon on the first item once a certificate is selected.
                if (position == 0 && isCertificateSelected) {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, encryptSignIcon, null);
                } else {
                    certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, encryptSignIcon, null);
                }
            }
        } else if (certEntry instanceof FakeCertificateEntry) {
            // If this is a fake certificate, do not display any icon to the spinner item.
            certificateCn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            certificateInformation.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * This only affects rows built afterwards. Rows already on screen change when the adapter next
     * redraws them.
     */
    public void setCertificateSelected(boolean certificateSelected) {
        isCertificateSelected = certificateSelected;
    }
}
