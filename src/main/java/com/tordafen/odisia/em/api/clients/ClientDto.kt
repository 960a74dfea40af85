/*
 * Immutable value bundling a client id, a redirect URI and its Pkcs11Module entries.
 */
package com.tordafen.odisia.em.api.clients

import java.net.URI

data class ClientDto(
    val id: String,
    val redirectUrl: URI,
    val pkcs11Modules: List<Pkcs11Module>
)
