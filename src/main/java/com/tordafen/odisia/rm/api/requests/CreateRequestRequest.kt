package com.tordafen.odisia.rm.api.requests

/**
 * Request to create request.
 *
 * @property params Request parameters.
 * @property profiles Request profiles.
 */
data class CreateRequestRequest(
    val params: Map<String, String>? = null,
    val profiles: Map<String, Map<String, String>>? = null,
)
