package com.tordafen.odisia.em.api.callbackpages

/**
 * POJO for a callback page creation request.
 */
data class CreateCallbackPageRequest(
    /**
     * {@code idp} code
     */
    val idpCode: String
)
