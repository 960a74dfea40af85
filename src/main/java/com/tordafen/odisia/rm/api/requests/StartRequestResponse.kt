package com.tordafen.odisia.rm.api.requests

/**
 * Response from starting an odisia consent request.
 *
 * @property consentPageUrl The consent url to open
 */
data class StartRequestResponse(
    val consentPageUrl: String
)
