/*
 * Pairs a heart-rate reading in bpm with its ts value.
 */
package com.ixledor.data

data class HrRow(val ts: Long, val bpm: Int)
