/*
 * Pairs a timestamp with a raw skin-temperature reading; the unit defaults to raw_adc.
 */
package com.ixledor.protocol

data class SkinTempSample(val ts: Int, val raw: Int, val unit: String = "raw_adc")
