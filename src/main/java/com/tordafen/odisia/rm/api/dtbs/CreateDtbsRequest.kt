package com.tordafen.odisia.rm.api.dtbs

/**
 * Request to create DTBS.
 *
 * @property certificateChain Certificates of the chain.
 */
data class CreateDtbsRequest(
    val certificateChain: List<ByteArray>
)
