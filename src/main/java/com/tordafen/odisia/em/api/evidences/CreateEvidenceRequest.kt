/*
 * Holds one request token string; equality compares it by value.
 */
package com.tordafen.odisia.em.api.evidences

data class CreateEvidenceRequest(val requestToken: String)
