/*
 * Pairs a byte value with its HMAC bytes; generated equality compares these arrays by reference.
 */
package com.tordafen.odisia.em.api.evidences

data class DtbsDto(
    val value: ByteArray,
    val hmac: ByteArray,
)
