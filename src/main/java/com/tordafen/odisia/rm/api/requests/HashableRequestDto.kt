package com.tordafen.odisia.rm.api.requests

import java.util.Date

/**
 * [RequestDto] for hashing.
 *
 * @property clientId Request client ID.
 * @property params Request parameters.
 * @property profiles Requested profiles.
 * @property created Request created timestamp.
 */
data class HashableRequestDto(
    val clientId: String,
    val params: Map<String, String>,
    val profiles: Map<String, Map<String, String>>,
    val created: Date
)
