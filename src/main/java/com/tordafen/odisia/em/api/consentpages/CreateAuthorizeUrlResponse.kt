/*
 * Immutable value wrapping a single authorize URL held as a java.net.URI.
 */
package com.tordafen.odisia.em.api.consentpages

import java.net.URI

data class CreateAuthorizeUrlResponse(
    val authorizeUrl: URI
)
