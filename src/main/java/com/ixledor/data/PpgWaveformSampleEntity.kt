package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One burst of PPG waveform samples at ts, encoded into the [samples] blob.
 */
@Entity(tableName = "ppg_waveform_samples", primaryKeys = ["device_id", "ts"])
data class PpgWaveformSampleEntity(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val samples: ByteArray,
    val burstIndex: Int? = null,
    val baseCode: Long? = null,
) {
    // The blob compares by content.
    override fun equals(other: Any?): Boolean =
        other is PpgWaveformSampleEntity && deviceId == other.deviceId && ts == other.ts &&
            samples.contentEquals(other.samples) && burstIndex == other.burstIndex && baseCode == other.baseCode

    override fun hashCode(): Int =
        ((deviceId.hashCode() * 31 + ts.hashCode()) * 31 + samples.contentHashCode()) * 31 + (burstIndex ?: 0)
}
