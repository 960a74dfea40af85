package com.tordafen.odisia.em.api.certificates

/**
 * Signer certificate placement request POJO
 */
data class SetSignerCertificateRequest(
    /**
     * Signature request content
     */
    val requestJson: ByteArray,
    /**
     * Signature request parts content
     */
    val partsJson: List<ByteArray?>,
    /**
     * Certificate chain containing chained certificate items.
     */
    val certificateChain: List<ByteArray>
)
