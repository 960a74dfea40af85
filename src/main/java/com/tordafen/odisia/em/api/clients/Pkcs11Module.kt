/*
 * Immutable value naming a module by id, with nullable path and regKey.
 */
package com.tordafen.odisia.em.api.clients

data class Pkcs11Module(
    val id: String,
    val path: String?,
    val regKey: String?
)
