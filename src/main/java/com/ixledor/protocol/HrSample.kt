package com.ixledor.protocol

/** One heart-rate sample: epoch seconds and beats per minute. */
data class HrSample(val ts: Int, val bpm: Int)
