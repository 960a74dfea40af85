/*
 * Adds signature bytes to the value and HMAC pair; generated equality compares these arrays by
 * reference.
 */
package com.tordafen.odisia.em.api.evidences

data class SignedDtbsDto(
    val value: ByteArray,
    val hmac: ByteArray,
    val signature: ByteArray,
)
