package com.ixledor.protocol

/** Classifier progress byte: 0..100 percent, 255 when the reading was invalidated. */
data class EcgHeartKeyProgress(val raw: Int)
