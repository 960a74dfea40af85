/*
 * Lists the subject attributes of the X509Certificate passed in the "certificate" extra as a
 * table. It adds one row for each OID in ApplicationConstants.OIDs whose value Utils finds in the
 * subject name, keeping the array's order. Row labels come from string resources named "oid_" plus
 * the OID. The action bar's home button closes the screen.
 */
package com.tordafen.odisia.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.util.ApplicationConstants;
import com.tordafen.odisia.android.util.Utils;

import java.security.cert.X509Certificate;

public class CertificateSubjectDetailsActivity extends AppCompatActivity {
    X509Certificate certificate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_subject_details);
        Utils.setActionBarLogo(this, CertificateSubjectDetailsActivity.class);
        certificate = (X509Certificate) getIntent().getSerializableExtra("certificate");
        TableLayout certificateDetailsTable = findViewById(R.id.certificate_details_table);
        for (int i = 0; i < ApplicationConstants.OIDs.length; i++) {
            String attributeValue = Utils.getValueFromOIDforSubject(certificate, ApplicationConstants.OIDs[i]);
            // An OID that has no value in the subject name produces no row.
            if (attributeValue != null) {
                // A one-pixel grey line goes before every row except the row for the first OID in
                // the array.
                if (i != 0) {
                    View sepretor = new View(this);
                    sepretor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    sepretor.setBackgroundColor(getResources().getColor(R.color.light_grey));
                    certificateDetailsTable.addView(sepretor);
                }
                // The row is inflated without a parent, so it joins the table only through the
                // addView call below.
                TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.certificate_details_table_row, null);
                // The label is found by resource name at run time, so every OID in the array needs
                // an oid_ string resource to match.
                int resourceId = getResources().getIdentifier("oid_" + ApplicationConstants.OIDs[i], "string", getPackageName());
                TextView oid = tableRow.findViewById(R.id.certificate_details_key);
                oid.setText(getResources().getString(resourceId));
                TextView value = tableRow.findViewById(R.id.certificate_details_value);
                value.setText(attributeValue);
                certificateDetailsTable.addView(tableRow);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
