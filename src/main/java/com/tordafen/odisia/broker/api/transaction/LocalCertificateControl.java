/*
 * Serializable settings for reaching certificates held locally: which keystore and truststore
 * kinds to open, which PKCS#11 modules to load, how certificate paths are processed and how
 * certificates are filtered. Every field starts as null and changes only through its setter.
 * @Valid cascades Bean Validation into the module list, the path processor and the filter, while
 * the two type sets carry no constraints.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.Size;

public class LocalCertificateControl implements Serializable {

    /**
     * Types of keystores to access.
     */
    private Set<KeystoreType> keystoreTypes;

    /**
     * Types of truststores to use.
     */
    private Set<KeystoreType> truststoreTypes;

    /**
     * PKCS#11 modules to use
     */
    @Valid
    @Size(min = 0, max = 100)
    private List<Pkcs11Module> pkcs11Modules;

    /**
     * Certificate path processor parameters
     */
    @Valid
    private CertificatePathProcessor certificatePathProcessor;

    /**
     * Certificate filter parameters
     */
    @Valid
    private CertificateFilter filter;

    public Set<KeystoreType> getKeystoreTypes() {
        return keystoreTypes;
    }

    public void setKeystoreTypes(Set<KeystoreType> keystoreTypes) {
        this.keystoreTypes = keystoreTypes;
    }

    public Set<KeystoreType> getTruststoreTypes() {
        return truststoreTypes;
    }

    public void setTruststoreTypes(Set<KeystoreType> truststoreTypes) {
        this.truststoreTypes = truststoreTypes;
    }

    public List<Pkcs11Module> getPkcs11Modules() {
        return pkcs11Modules;
    }

    public void setPkcs11Modules(List<Pkcs11Module> pkcs11Modules) {
        this.pkcs11Modules = pkcs11Modules;
    }

    public CertificatePathProcessor getCertificatePathProcessor() {
        return certificatePathProcessor;
    }

    public void setCertificatePathProcessor(CertificatePathProcessor certificatePathProcessor) {
        this.certificatePathProcessor = certificatePathProcessor;
    }

    public CertificateFilter getFilter() {
        return filter;
    }

    public void setFilter(CertificateFilter filter) {
        this.filter = filter;
    }

    /**
     * Kinds of store that keystoreTypes and truststoreTypes may name; both fields are Sets, so
     * each kind appears at most once.
     */
    public enum KeystoreType {
        OS, NATIVE, PKCS11, LP
    }
}
