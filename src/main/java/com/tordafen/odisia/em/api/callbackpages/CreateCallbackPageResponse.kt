package com.tordafen.odisia.em.api.callbackpages

/**
 * POJO for a callback page creation response; only subject and name are non-null, other signer
 * fields may be null.
 */
data class CreateCallbackPageResponse(
    /**
     * Signer subject
     */
    var signerSubject: String,
    /**
     * Signer email
     */
    var signerEmail: String?,
    /**
     * Signer phone number
     */
    var signerPhoneNumber: String?,
    /**
     * Signer name
     */
    var signerName: String,
    /**
     * Signer given name
     */
    var signerGivenName: String?,
    /**
     * Signer family name
     */
    var signerFamilyName: String?,
    /**
     * Signer country
     */
    var signerCountry: String?
)
