/*
 * Pairs a timestamp with a raw reading; the unit defaults to raw_adc.
 */
package com.ixledor.protocol

data class RespSample(val ts: Int, val raw: Int, val unit: String = "raw_adc")
