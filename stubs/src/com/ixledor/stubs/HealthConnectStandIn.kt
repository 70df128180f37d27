// Stand-in for Health Connect, the Android host program that keeps the user's health records and
// isn't here. It implements the client library's HealthConnectClient over an in-memory record
// list: granted permissions, insert (a record with a known client id replaces the old one) and
// paged, time-filtered reads. Calls the app never makes throw UnsupportedOperationException.
package com.ixledor.stubs

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByDuration
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ChangesResponse
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass

class HealthConnectStandIn(var granted: Set<String> = emptySet()) : HealthConnectClient {
    val records = ArrayList<Record>()

    override val permissionController = object : PermissionController {
        override suspend fun getGrantedPermissions(): Set<String> = granted
        override suspend fun revokeAllPermissions() { granted = emptySet() }
    }

    /** Metadata of a record that another app ([packageName]) wrote; Health Connect sets it, apps can't. */
    fun metadataFrom(packageName: String): Metadata = Metadata::class.java.getConstructor(
        Int::class.java, String::class.java, DataOrigin::class.java, Instant::class.java, String::class.java,
        Long::class.java, Device::class.java,
    ).newInstance(Metadata.RECORDING_METHOD_AUTOMATICALLY_RECORDED, "", DataOrigin(packageName), Instant.EPOCH, null, 0L, null)

    private fun timeOf(r: Record): Instant =
        (runCatching { r.javaClass.getMethod("getStartTime") }.getOrNull() ?: r.javaClass.getMethod("getTime")).invoke(r) as Instant

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        for (r in records) {
            if (HealthPermission.getWritePermission(r::class) !in granted) throw SecurityException("No write permission for ${r::class.simpleName}")
        }
        for (r in records) {
            val id = r.metadata.clientRecordId
            // Replaces any stored record of the same type and client id whatever its
            // clientRecordVersion, whereas Health Connect also compares that version before
            // replacing.
            if (id != null) this.records.removeAll { it::class == r::class && it.metadata.clientRecordId == id }
            this.records += r
        }
        // Returns the client id or a hash code as each id, and stored records keep their own
        // metadata id. Health Connect instead assigns each inserted record an id of its own.
        return InsertRecordsResponse(records.map { it.metadata.clientRecordId ?: it.hashCode().toString() })
    }

    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        if (HealthPermission.getReadPermission(request.recordType) !in granted) throw SecurityException("No read permission")
        val f = request.timeRangeFilter
        @Suppress("UNCHECKED_CAST")
        val all = records.filter { request.recordType.isInstance(it) }.filter {
            val t = timeOf(it)
            (f.startTime == null || !t.isBefore(f.startTime)) && (f.endTime == null || t.isBefore(f.endTime))
        }.sortedBy { timeOf(it) } as List<T>
        val from = request.pageToken?.toInt() ?: 0
        val to = minOf(all.size, from + request.pageSize)
        return ReadRecordsResponse(all.subList(from, to), if (to < all.size) to.toString() else null)
    }

    override suspend fun updateRecords(records: List<Record>) = throw UnsupportedOperationException()
    override suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) =
        throw UnsupportedOperationException()
    override suspend fun deleteRecords(recordType: KClass<out Record>, timeRangeFilter: TimeRangeFilter) = throw UnsupportedOperationException()
    override suspend fun <T : Record> readRecord(recordType: KClass<T>, recordId: String): ReadRecordResponse<T> = throw UnsupportedOperationException()
    override suspend fun aggregate(request: AggregateRequest): AggregationResult = throw UnsupportedOperationException()
    override suspend fun aggregateGroupByDuration(request: AggregateGroupByDurationRequest): List<AggregationResultGroupedByDuration> =
        throw UnsupportedOperationException()
    override suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> =
        throw UnsupportedOperationException()
    override suspend fun getChangesToken(request: ChangesTokenRequest): String = throw UnsupportedOperationException()
    override suspend fun getChanges(changesToken: String): ChangesResponse = throw UnsupportedOperationException()
}
