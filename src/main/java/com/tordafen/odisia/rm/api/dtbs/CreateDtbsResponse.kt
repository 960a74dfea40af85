package com.tordafen.odisia.rm.api.dtbs

/**
 * Response of the [CreateDtbsRequest].
 *
 * @property dtbs List of DTBS.
 */
data class CreateDtbsResponse(
    val dtbs: List<DtbsDto>
)
