package com.tordafen.odisia.rm.api.requests

/**
 * Request to set signature image.
 *
 * @property signatureImage Signature image.
 * @property signatureImageText Signature image text.
 * @property signerTimeZone Signer time zone.
 */
data class SetSignatureImageRequest(
    val signatureImage: String?,
    val signatureImageText: String?,
    val signerTimeZone: String?
)
