/*
 * Filters a list of NativeKeyEntry in place by passing each entry's certificate path and the
 * stored expression to an LPCertFilter. The filter and the expression are set separately, in
 * either order, and each setter only logs whether the other has been set yet. filterKeyEntries
 * needs the filter to be set first, because validateCertificate calls it directly.
 */
package com.tordafen.odisia.android.filter;

import android.util.Log;

import com.tordafen.lpcertfilter.CertificateFilterException;
import com.tordafen.lpcertfilter.LPCertFilter;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertificatesFilter {

    private LPCertFilter filter;
    private String filterExpression;

    public void setKeyEntriesFilter(LPCertFilter filter) {
        this.filter = filter;
        if (filterExpression != null) {
            Log.i("Odisia", "Filter and filter expression specified");
        } else {
            Log.w("Odisia", "Filter expression not yet specified");
        }
    }

    public void setKeyEntriesFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;

        if (filter != null) {
            Log.i("Odisia", "Filter and filter expression specified");
        } else {
            Log.w("Odisia", "Filter not yet specified");
        }
    }

    public void filterKeyEntries(List<NativeKeyEntry> unfilteredKeyEntries) {
        List<NativeKeyEntry> filteredKeyEntries = new ArrayList<>();

        // An entry whose path is rejected is dropped. The log reads the subject of the first
        // certificate, so each path needs at least one element.
        for (NativeKeyEntry keyEntry : unfilteredKeyEntries) {
            boolean validated = validateCertificate(keyEntry.getCertificatePath());
            if (validated) {
                filteredKeyEntries.add(keyEntry);
            } else {
                Log.i("Odisia", "This certificate: [" + keyEntry.getCertificatePath()[0].getSubjectDN().getName() + "], is filtered (no certificate path).");
            }
        }

        // The caller's list is cleared and refilled rather than replaced, so it must be mutable;
        // kept entries stay in their original order.
        unfilteredKeyEntries.clear();
        unfilteredKeyEntries.addAll(filteredKeyEntries);
    }

    private boolean validateCertificate(X509Certificate[] certificatePath) {
        boolean accepted = false;
        try {
            // A path passes only when the filter's result is accepted; a
            // CertificateFilterException is logged and counts as a rejection instead of being
            // thrown.
            accepted = filter.validate(certificatePath,
                    filterExpression).isAccepted();
        } catch (CertificateFilterException e) {
            Log.i("Odisia", "This certificate: [" + certificatePath[0].getSubjectDN().getName() + "], is filtered. " + e.getMessage());
        }
        return accepted;
    }

    public LPCertFilter getFilter() {
        return filter;
    }

    public String getFilterExpression() {
        return filterExpression;
    }
}
