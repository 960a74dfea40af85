/*
 * Carries a certificate chain as a mutable list of raw byte arrays, plus the server public key.
 */
package com.tordafen.odisia.em.api.keys

data class CreateSignerKeyResponse (
    val certificateChain: MutableList<ByteArray>,
    val serverPublicKey: ByteArray,
)
