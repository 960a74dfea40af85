package com.tordafen.odisia.rm.api.dtbs

/**
 * DTBS value with its HMAC.
 *
 * @property value DTBS value.
 * @property hmac HMAC of the [value].
 */
data class DtbsDto(
    val value: ByteArray,
    val hmac: ByteArray
)
