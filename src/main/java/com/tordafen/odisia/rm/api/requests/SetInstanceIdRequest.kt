package com.tordafen.odisia.rm.api.requests

/**
 * Request to update [com.tordafen.odisia.rm.api.requests.RequestDto.instanceId].
 *
 * @property instanceId Instance ID.
 */
data class SetInstanceIdRequest(
    val instanceId: String,
)
