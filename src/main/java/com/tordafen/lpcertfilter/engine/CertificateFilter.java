package com.tordafen.lpcertfilter.engine;

import com.tordafen.lpcertfilter.results.MultipleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResult;
import com.tordafen.lpcertfilter.results.SimpleFilteringResultCollection;
import com.tordafen.lpcertfilter.results.SubFilterResult;
import com.tordafen.lpcertfilter.results.SubFilterResultCollection;
import com.tordafen.lpcertfilter.subfilters.AbstractSubFilter;

import java.security.cert.X509Certificate;

/**
 * This class represents the class which contains the certificates filtering
 * mechanism. It contains the following:
 * <ul>
 * <li>an id : the id of this CertificateFilter.</li>
 * <li>the indices of the certificates to filter and the sub-filters to apply. Thanks to
 * IndicesGenerationParameters, all the defined scenarios can be reached.</li>
 * </ul>
 *
 */
public class CertificateFilter {


    private String id;
    private IndicesGenerationParameters indicesGenerationParameters;
    private SubFilterCollection subFilters;
    private String description = "";
    /**
     * Not used when filtering here; it is only copied onto each MultipleFilteringResult.
     */
    private boolean validateAll;


    /**
     * Uses default IndicesGenerationParameters, the same settings as
     * IndicesGenerator.END_CERTIFICATE.
     */
    public CertificateFilter(String id) {
        this(id, new IndicesGenerationParameters());
    }

    public CertificateFilter(String id, IndicesGenerationParameters indicesGenerationParameters) {

        this.id = id;
        this.indicesGenerationParameters = indicesGenerationParameters;

        // Create the list of SubFilters
        this.subFilters = new SubFilterCollection();
    }

    //////////////////////////////////////////////////////////////////////
    // Getters-Setters                                                  //
    //////////////////////////////////////////////////////////////////////

    /**
     * Unique id of this CertificateFilter.
     *
     * @return
     */
    public String getId() {
        return id;
    }


    /**
     * Description of the certificate filter.
     *
     * @return
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * The object Indices Generation Parameters containing the received guidelines.
     *
     * @return
     */
    public IndicesGenerationParameters getIndicesGenerationParameters() {
        return indicesGenerationParameters;
    }

    /**
     * The specified validateAll value.
     * @return
     */
    public boolean isValidateAll() {
        return validateAll;
    }

    /**
     * Sets the specified validateAll value.
     * @param validateAll
     */
    public void setValidateAll(boolean validateAll) {
        this.validateAll = validateAll;
    }

    //////////////////////////////////////////////////////////////////////
    // Filters management                                               //
    //////////////////////////////////////////////////////////////////////

    /**
     * Generic method to put a sub-filter in the collection.
     * Puts the set sub-filter only once by class.
     * Does nothing if sf is null.
     *
     * @param sf
     */
    public void putOnce(final AbstractSubFilter sf) {
        if (sf != null) {
            // The key is the sub-filter's concrete class, so filters are told apart by type, not
            // by instance.
            subFilters.put(sf.getClass(), sf);
        }
    }

    public void clear() {
        subFilters.clear();
    }

    //////////////////////////////////////////////////////////////////////
    // Getters                                                          //
    //////////////////////////////////////////////////////////////////////

    /**
     * Collection of subfilters , which are the subfilters applied to a certificate.
     *
     * @return
     */
    public SubFilterCollection getSubFilters() {
        return subFilters;
    }

    //////////////////////////////////////////////////////////////////////
    // Filtering                                                        //
    //////////////////////////////////////////////////////////////////////

    /**
     * Validates a path with this configuration.
     *
     * @param path The path to validate
     * @return A MultipleFilteringResult object
     */
    public MultipleFilteringResult validate(final X509Certificate[] path) {

        // Starts empty so that when the indices are invalid, the loop runs zero times. The result
        // then carries the exception instead of this method throwing.
        int[] toValidate = new int[0];
        InvalidIndexParametersException exception;
        try {
            // The path must not be null. Indices are positions in the path, with 0 the end
            // certificate; a path too short for the parameters gives the exception below.
            toValidate = IndicesGenerator.generateIndices(this.indicesGenerationParameters, path.length);
            exception = null;
        } catch (InvalidIndexParametersException ex) {
            exception = ex;
        }

        SimpleFilteringResultCollection subResults = new SimpleFilteringResultCollection();

        for (int i = 0; i < toValidate.length; i++) {
            SimpleFilteringResult result = this.validate(path[toValidate[i]]);
            // Results are keyed by position in the path, not by loop counter. For indices [1, 2],
            // the keys are 1 and 2.
            subResults.put(toValidate[i], result);
        }

        MultipleFilteringResult result = new MultipleFilteringResult(subResults);
        result.setGlobalFilterError(exception);
        result.setValidateAll(this.validateAll);
        result.setFilterId(this.id);
        // An empty description falls back to the id. The description must not be null, since
        // isEmpty is called on it.
        if (this.description.isEmpty()) {
            result.setFilterDescription(this.id);
        } else {
            result.setFilterDescription(this.description);
        }
        return result;
    }

    /**
     * Validates a certificate with this configuration.
     *
     * @param cert The certificate to validate
     * @return A SimpleFilteringResult object
     */
    public SimpleFilteringResult validate(final X509Certificate cert) {

        SubFilterResultCollection subFilterResults = new SubFilterResultCollection();

        for (Class subFilterClass : this.subFilters.keySet()) {

            SubFilterResult subResult = this.applySubFilter(cert, this.subFilters.get(subFilterClass));
            // Each entry is named by the sub-filter class's simple name, without its package.
            subFilterResults.put(subFilterClass.getSimpleName(), subResult);
        }

        SimpleFilteringResult result = new SimpleFilteringResult(subFilterResults, cert);
        result.setFilterId(this.id);
        // The X500 principal's default getName() gives the subject in RFC 2253 form.
        result.setDescription(cert.getSubjectX500Principal().getName());
        return result;
    }

    private SubFilterResult applySubFilter(final X509Certificate cert, final AbstractSubFilter filter) {

        SubFilterResult result;
        try {
            // Passing means returning without an exception. Any exception, including runtime ones,
            // is recorded as a failed sub-result and never propagates.
            filter.validate(cert);
            result = new SubFilterResult(filter.getDescription());

        } catch (Exception ex) {
            result = new SubFilterResult(ex, filter.getDescription());
        }

        return result;
    }
}
