package com.tordafen.odisia.em.api.certificates

/**
 * Signer certificate placement response POJO
 */
data class SetSignerCertificateResponse(
    /**
     * Certificate chain containing requested certificate items.
     */
    val certificateChain: List<ByteArray>
)
