/*
 * Carries the request JSON, a mutable list of per-part JSON byte arrays, and the client public
 * key.
 */
package com.tordafen.odisia.em.api.keys

data class CreateSignerKeyRequest (
    val requestJson: ByteArray,
    val partsJson: MutableList<ByteArray>,
    val clientPublicKey: ByteArray,
)
