package com.tordafen.odisia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.adapter.data.AbstractCertificateEntry;
import com.tordafen.odisia.android.adapter.data.NativeCertificateEntry;
import com.tordafen.odisia.android.adapter.data.SoftwareCertificateEntry;
import com.tordafen.odisia.android.util.Utils;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The custom CertificatesListAdapter adapter displays information about a set of certificates in a spinner.
 */
public class CertificatesListAdapter extends ArrayAdapter<AbstractCertificateEntry> {

    private Context context;

    /**
     * Constructor of the CertificatesListAdapter class.
     */
    public CertificatesListAdapter(Context context, int resource, List<AbstractCertificateEntry> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * @see android.widget.SpinnerAdapter#getDropDownView(int, View, ViewGroup)
     * @return the drop down view for the certificates spinner
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     * @return the main view for a row of the certificates spinner
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Each call inflates a new row instead of reusing convertView. The usage icons therefore start
     * in their layout state and are only ever made visible, never reset.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        AbstractCertificateEntry certEntry = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the custom spinner layout.
        View row = inflater.inflate(R.layout.certificates_list_item, parent, false);
        // Display the formatted certificate CN (common name) attribute in the spinner.
        // Also, depending on the certificate key usage (authentication, encryption, signing) display a different icon.
        TextView certificateCn = row.findViewById(R.id.certificate_cn);

        // The formatted CN must not be null. It is upper-cased here, while
        // CertificatesListAdapter2 shows it unchanged.
        certificateCn.setText(certEntry.getFormattedCertificateCN().toUpperCase());

        // Only native and software entries provide a certificate path. Other entry types show just
        // the CN, with no usage icon.
        if (certEntry instanceof NativeCertificateEntry || certEntry instanceof SoftwareCertificateEntry) {
            X509Certificate[] chain = certEntry.getCertificatePath();
            // The path must contain at least one certificate. Index 0 is the one whose key usage
            // is shown.
            X509Certificate cert = chain[0];
            // This is null when the certificate has no key usage extension, and the three Utils
            // checks then receive that null.
            boolean[] keyUsage = cert.getKeyUsage();

            // The three checks are independent, so a row can show any combination of the sign,
            // auth and encrypt icons.
            if (Utils.isSignatureUsage(keyUsage)) {
                View certificateKeyUsageSign = row.findViewById(R.id.certificate_key_usage_sign);
                certificateKeyUsageSign.setVisibility(View.VISIBLE);
            }
            if (Utils.isAuthenticationUsage(keyUsage)) {
                View certificateKeyUsageAuth = row.findViewById(R.id.certificate_key_usage_auth);
                certificateKeyUsageAuth.setVisibility(View.VISIBLE);
            }
            if (Utils.isEncryptionUsage(keyUsage)) {
                View certificateKeyUsageEncrypt = row.findViewById(R.id.certificate_key_usage_encrypt);
                certificateKeyUsageEncrypt.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }
}
