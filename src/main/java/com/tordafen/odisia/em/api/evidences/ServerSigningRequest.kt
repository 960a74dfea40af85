/*
 * Bundles a list of value and HMAC pairs with secret key bytes.
 */
package com.tordafen.odisia.em.api.evidences

data class ServerSigningRequest(
    val dtbsValues: List<DtbsDto>,
    val secretKey: ByteArray,
)
