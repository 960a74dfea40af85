/*
 * Immutable value carrying the signer's public IP, user agent and locale list.
 */
package com.tordafen.odisia.em.api.consentpages

data class CreateConsentPageRequest(
    val signerPublicIp: String,
    val signerUserAgent: String,
    val locales: List<String>
)
