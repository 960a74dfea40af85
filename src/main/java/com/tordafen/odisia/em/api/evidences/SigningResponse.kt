/*
 * Holds signed evidence bytes and their HMAC bytes as raw arrays.
 */
package com.tordafen.odisia.em.api.evidences

data class SigningResponse(
    val signedEvidence: ByteArray,
    val signedEvidenceHmac: ByteArray,
)
