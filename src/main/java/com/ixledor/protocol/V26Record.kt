/*
 * Holds one record: a Unix time, integer samples and two optional fields.
 */
package com.ixledor.protocol

private data class V26Record(
    val unix: Long,
    val samples: List<Int>,
    val burstIndex: Int?,
    val baseCode: Long?,
)
