/*
 * Holds the string id returned for a created evidence.
 */
package com.tordafen.odisia.em.api.evidences

data class CreateEvidenceResponse(
    val id: String,
)
