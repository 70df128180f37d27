/*
 * Immutable value holder for one block's optical settings, in parallel A and B fields.
 */
package com.ixledor.protocol

data class Whoop5OpticalBlockConfig(val sampleCount: Int, val sourceA: Int, val driveA: Int, val sourceB: Int, val driveB: Int, val detectorASelect: Int, val rangeA: Long, val offsetA: Int, val detectorBSelect: Int, val rangeB: Long, val offsetB: Int)
