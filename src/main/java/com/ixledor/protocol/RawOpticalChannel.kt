/*
 * Holds one optical channel's metadata values alongside its sample values.
 */
package com.ixledor.protocol

data class RawOpticalChannel(
    val metadata: List<Int>,
    val samples: List<Int>,
)
