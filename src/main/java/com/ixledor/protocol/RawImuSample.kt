package com.ixledor.protocol

/** One raw IMU sample: accelerometer and gyroscope axes in sensor counts. */
data class RawImuSample(val ax: Int, val ay: Int, val az: Int, val gx: Int, val gy: Int, val gz: Int)
