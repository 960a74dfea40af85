/*
 * Describes one document part: names, content type, profile, the hash as raw bytes, and the size
 * as a Long.
 */
package com.tordafen.odisia.rm.api.documents

data class Part (
    val name: String,
    val filename: String,
    val contentType: String,
    val profileId: String,
    val hash: ByteArray,
    val size: Long,
)
