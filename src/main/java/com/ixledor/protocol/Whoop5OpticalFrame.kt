/*
 * Groups a record's optical blocks under one index and base timestamp.
 */
package com.ixledor.protocol

data class Whoop5OpticalFrame(val recordIndex: Long, val baseTs: Long, val blocks: List<Whoop5OpticalBlock>, val layoutVersion: Int = 20, val checksum: Long = 0)
