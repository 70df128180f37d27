package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * One decoded V18 sample's aux slots, keyed by `(deviceId, ts)`. The slot
 * values are encoded into one opaque [fields] blob.
 */
@Entity(
    tableName = "v18_aux_samples",
    primaryKeys = ["device_id", "ts"],
    indices = [Index("ts")],
)
data class V18AuxSampleEntity(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    /** Opaque encoded slot blob; see class doc. */
    val fields: ByteArray,
) {
    // Compare the blob by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is V18AuxSampleEntity) return false
        if (deviceId != other.deviceId) return false
        if (ts != other.ts) return false
        // ByteArray equality is by reference, so two entities holding identical bytes in separate
        // arrays would otherwise differ.
        if (!fields.contentEquals(other.fields)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + ts.hashCode()
        // Must hash the blob's content to stay consistent with equals; equal entities need equal
        // hashes.
        result = 31 * result + fields.contentHashCode()
        return result
    }
}
