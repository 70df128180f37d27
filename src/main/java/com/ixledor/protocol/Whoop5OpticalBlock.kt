/*
 * Holds one block's decoded optical channels and derives a header view and the sample lists of the
 * first two channels.
 */
package com.ixledor.protocol

data class Whoop5OpticalBlock(val index: Int, val sampleCount: Int, val sharedMetadata: List<Int>, val channels: List<RawOpticalChannel>, val reserved: Int, val config: Whoop5OpticalBlockConfig) {
    /**
     * Computed on each access: the sample count, then the shared metadata, then every channel's
     * metadata in channel order.
     */
    val rawHeader: List<Int> get() = listOf(this.sampleCount) + this.sharedMetadata + this.channels.flatMap { it.metadata }
    /**
     * An absent channel gives an empty list, not null.
     */
    val readingsA: List<Int> get() = this.channels.getOrNull(0)?.samples.orEmpty()
    val readingsB: List<Int> get() = this.channels.getOrNull(1)?.samples.orEmpty()
}
