/*
 * Pairs a timestamp with integer samples; burstIndex and baseCode default to null.
 */
package com.ixledor.data

data class PpgWaveformRow(
    val ts: Long,
    val samples: List<Int>,
    val burstIndex: Int? = null,
    val baseCode: Long? = null,
)
