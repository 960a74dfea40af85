/*
 * Wraps a list of entries that each carry value, HMAC and signature bytes.
 */
package com.tordafen.odisia.em.api.evidences

data class LocalSigningRequest(
    val signedDtbsValues: List<SignedDtbsDto>,
)
