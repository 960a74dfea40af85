/*
 * Describes one webhook message: its identifiers, the target URI, an attempt number and the time
 * it was attempted.
 */
package com.tordafen.odisia.rm.api

import java.net.URI
import java.util.Date

data class WebhookMessageDto (
    val id: String,
    val type: String,
    val requestId: String,
    val url: URI,
    val attempt: Int,
    val attempted: Date
)
