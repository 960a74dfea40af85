/*
 * Shows a summary of the X509Certificate passed in the "certificate" intent extra: the subject and
 * issuer common names, the validity dates, the public key algorithm and size, and a key-usage
 * line. Everything is filled once in onCreate. The subject and issuer fields can be tapped, and
 * each forwards the same certificate, under the same extra key, to its own details screen. The
 * action bar's home button closes this screen.
 */
package com.tordafen.odisia.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.util.KeyLengthComputer;
import com.tordafen.odisia.android.util.Skin;
import com.tordafen.odisia.android.util.Utils;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class CertificateDetailsActivity extends AppCompatActivity {

    private static final String TAG = "CertificateDetailsActivity: ";
    TextView certificateSubject;
    TextView certificateIssuer;
    TextView notBefore;
    TextView notAfter;
    TextView publicKey;
    TextView keyUsage;
    X509Certificate certificate;
    /**
     * Holds this activity so the anonymous click listeners can use it as the Intent context.
     */
    private CertificateDetailsActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_details);
        context = this;
        Utils.setActionBarLogo(this, CertificateDetailsActivity.class);
        // The lines below call methods on this certificate directly, so the caller must put it in
        // the intent under this key.
        certificate = (X509Certificate) getIntent().getSerializableExtra("certificate");
        certificateSubject = findViewById(R.id.certificate_subject);
        certificateIssuer = findViewById(R.id.certificate_issuer);
        notBefore = findViewById(R.id.not_before);
        notAfter = findViewById(R.id.not_after);
        publicKey = findViewById(R.id.public_key);
        keyUsage = findViewById(R.id.key_usage);

        // Asks Utils for only the CN attribute of the subject name; the other attributes are
        // listed by the subject details screen.
        certificateSubject.setText(Utils.getFormattedSubjectDN(certificate, "CN"));
        certificateSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent certificateSubjectDetailsIntent = new Intent(context, CertificateSubjectDetailsActivity.class);
                certificateSubjectDetailsIntent.putExtra("certificate", certificate);
                context.startActivity(certificateSubjectDetailsIntent);
            }
        });
        certificateIssuer.setText(Utils.getFormattedIssuerDN(certificate, "CN"));
        certificateIssuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent certificateIssuerDetailsIntent = new Intent(context, CertificateIssuerDetailsActivity.class);
                certificateIssuerDetailsIntent.putExtra("certificate", certificate);
                context.startActivity(certificateIssuerDetailsIntent);
            }
        });
        // A skin other than the three handled leaves infoIcon null, and passing null below places
        // no icon beside the two names.
        Skin skin = Utils.getSkin(this);
        Drawable infoIcon = null;
        if (skin == Skin.purple) {
            infoIcon = getResources().getDrawable(R.mipmap.info_purple);
        } else if (skin == Skin.black) {
            infoIcon = getResources().getDrawable(R.mipmap.info_black);
        } else if (skin == Skin.golden) {
            infoIcon = getResources().getDrawable(R.mipmap.info_golden);
        }
        certificateSubject.setCompoundDrawablesWithIntrinsicBounds(null, null, infoIcon, null);
        certificateIssuer.setCompoundDrawablesWithIntrinsicBounds(null, null, infoIcon, null);
        // Both formatters use the device's default locale and time zone; the date and the time are
        // formatted separately and joined with a space.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String notBeforeDate = sdfDate.format(certificate.getNotBefore());
        String notBeforeTime = sdfTime.format(certificate.getNotBefore());
        notBefore.setText(notBeforeDate + " " + notBeforeTime);
        Log.d("Odisia", TAG + "notBefore: " + notBeforeDate + " " + notBeforeTime);
        String notAfterDate = sdfDate.format(certificate.getNotAfter());
        String notAfterTime = sdfTime.format(certificate.getNotAfter());
        notAfter.setText(notAfterDate + " " + notAfterTime);
        // The key size comes from KeyLengthComputer, so the line reads as the algorithm name, then
        // the size, then "bits".
        publicKey.setText(certificate.getPublicKey().getAlgorithm() + " " + KeyLengthComputer.computeLength(certificate.getPublicKey()) + " bits");
        String keyUsageString = "";
        boolean isSignatureUsage = Utils.isSignatureUsage(certificate.getKeyUsage());
        boolean isAuthenticationUsage = Utils.isAuthenticationUsage(certificate.getKeyUsage());
        boolean isEncryptionUsage = Utils.isEncryptionUsage(certificate.getKeyUsage());
        // The three usages are joined in a fixed order, with ", " only between the ones present.
        // For example, signature and encryption without authentication give "<signature>,
        // <encryption>": the signature branch sees encryption and adds the separator, and the
        // authentication branch is skipped. With none of the three, the field stays empty.
        if (isSignatureUsage) {
            if (isAuthenticationUsage || isEncryptionUsage) {
                keyUsageString += getString(R.string.signature) + ", ";
            } else {
                keyUsageString += getString(R.string.signature);
            }
        }
        if (isAuthenticationUsage) {
            if (isEncryptionUsage) {
                keyUsageString += getString(R.string.authentication) + ", ";
            } else {
                keyUsageString += getString(R.string.authentication);
            }
        }
        if (isEncryptionUsage) {
            keyUsageString += getString(R.string.encryption);
        }
        keyUsage.setText(keyUsageString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's home (up) button closes this screen; every other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
