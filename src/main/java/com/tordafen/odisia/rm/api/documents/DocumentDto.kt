/*
 * Describes a document and its parts; linkedDocumentId is the only nullable field, and the parts
 * list is mutable.
 */
package com.tordafen.odisia.rm.api.documents

import java.util.Date

data class DocumentDto (
    val id: String,
    val requestId: String,
    val profileId: String,
    val linkedDocumentId: String?,
    val parts: MutableList<Part>,
    val created: Date,
)
