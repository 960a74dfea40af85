package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

/**
 * Signer fields prefilled in the speed signing form, each paired with a read-only flag. No
 * validation constraints apply, so any field may be null or empty.
 */
public class SpeedSigningForm implements Serializable {

    /**
     * First name of the signer
     */
    private String firstname;

    /**
     * If set to true, the first name is locked and cannot be updated in the speed signing form
     */
    private Boolean firstnameReadOnly;

    /**
     * Last name of the signer
     */
    private String lastname;

    /**
     * If set to true, the last name is locked and cannot be updated in the speed signing form
     */
    private Boolean lastnameReadOnly;

    /**
     * Company of the signer
     */
    private String company;

    /**
     * If set to true, the company is locked and cannot be updated in the speed signing form
     */
    private Boolean companyReadOnly;

    /**
     * Mobile of the signer
     */
    private String mobile;

    /**
     * If set to true, the mobile is locked and cannot be updated in the speed signing form
     */
    private Boolean mobileReadOnly;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Boolean, not boolean: null means the flag was not given, which differs from an explicit
     * false. Callers must handle null before unboxing.
     */
    public Boolean getFirstnameReadOnly() {
        return firstnameReadOnly;
    }

    public void setFirstnameReadOnly(Boolean firstnameReadOnly) {
        this.firstnameReadOnly = firstnameReadOnly;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Boolean getLastnameReadOnly() {
        return lastnameReadOnly;
    }

    public void setLastnameReadOnly(Boolean lastnameReadOnly) {
        this.lastnameReadOnly = lastnameReadOnly;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Boolean getCompanyReadOnly() {
        return companyReadOnly;
    }

    public void setCompanyReadOnly(Boolean companyReadOnly) {
        this.companyReadOnly = companyReadOnly;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Boolean getMobileReadOnly() {
        return mobileReadOnly;
    }

    public void setMobileReadOnly(Boolean mobileReadOnly) {
        this.mobileReadOnly = mobileReadOnly;
    }

}
