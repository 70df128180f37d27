package com.ixledor.protocol

/** SpO2 raw-channel sample; [unit] says it is not calibrated %. */
data class Spo2Sample(val ts: Int, val red: Int, val ir: Int, val unit: String = "raw_adc")
