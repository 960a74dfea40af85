/*
 * Carries request JSON bytes, a list of JSON byte parts and client public key bytes.
 */
package com.tordafen.odisia.em.api.evidences

data class ApprovalRequest(
    val requestJson: ByteArray,
    val partsJson: List<ByteArray>,
    val clientPublicKey: ByteArray,
)
