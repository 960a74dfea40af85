package com.tordafen.odisia.rm.api.requests

import java.util.Date

/**
 * Request data transfer object.
 *
 * @property id Request ID.
 * @property clientId Client ID.
 * @property params Request parameters.
 * @property profiles Request profiles.
 * @property status Current request status.
 * @property instanceId Instance ID.
 * @property created Timestamp of the request creation.
 * @property updated Timestamp of the request update.
 */
data class RequestDto(
    val id: String,
    val clientId: String,
    val params: Map<String, String>,
    val profiles: Map<String, Map<String, String>>,
    val status: Status,
    val instanceId: String? = null,
    val created: Date,
    val updated: Date
) {

    /**
     * Status of the [RequestDto].
     */
    enum class Status {
        /**
         * Names stay lowercase because name() and valueOf() match case exactly, so renaming one
         * changes its text form and rejects the old spelling. Reordering the constants changes
         * their ordinal values.
         */
        created,
        started,
        signed,
        finished,
        error
    }

    /**
     * Copies into new hashable object.
     */
    fun toHashable() = HashableRequestDto(
        clientId=clientId,
        params=params,
        profiles=profiles,
        created=created,
    )
}
