/*
 * Immutable value carrying client, redirect and rm URLs, locales, optional idp fields, a challenge
 * and hashes.
 */
package com.tordafen.odisia.em.api.consentpages

import java.net.URI

/**
 * Generated equals and hashCode compare ByteArray fields by reference, so arrays with equal bytes
 * don't make instances equal.
 */
data class CreateConsentPageResponse(
    val requestHash: ByteArray,
    val clientId: String,
    val redirectUrl: URI,
    val rmUrl: URI,
    val locales: List<String>,
    val idpType: String?,
    val idpOrigin: String?,
    val challenge: ByteArray,
    val consentJsHash: ByteArray,
    val consentCssHash: ByteArray,
    val consentCustomJsHash: ByteArray?,
    val consentCustomCssHash: ByteArray?,
    val termsHash: ByteArray
)
