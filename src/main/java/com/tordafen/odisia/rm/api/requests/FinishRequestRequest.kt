package com.tordafen.odisia.rm.api.requests

/**
 * Request to finish a request with the signed evidence.
 *
 * @property signedEvidence Signed evidence.
 * @property signedEvidenceHmac HMAC of the [signedEvidence].
 */
data class FinishRequestRequest(
    val signedEvidence: ByteArray,
    val signedEvidenceHmac: ByteArray,
)
