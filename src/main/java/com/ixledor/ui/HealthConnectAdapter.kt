package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import com.ixledor.ingest.HealthConnectImporter

/** Health Connect permission requests made from the screens, through their permission launchers. */
object HealthConnectAdapter {
    /** The write permissions of what write-back writes (HealthConnectWriter). */
    val WRITE_PERMISSIONS: Set<String> = setOf(
        RestingHeartRateRecord::class, HeartRateVariabilityRmssdRecord::class, SleepSessionRecord::class, ExerciseSessionRecord::class,
    ).map { HealthPermission.getWritePermission(it) }.toSet()

    /**
     * True when [permissions] are already granted; otherwise asks for them through [launcher] and
     * returns false (the launcher's result handler carries on).
     */
    suspend fun request(context: Context, launcher: ManagedActivityResultLauncher<Set<String>, Set<String>>, permissions: Set<String>): Boolean {
        val granted = runCatching { HealthConnectImporter.client(context).permissionController.getGrantedPermissions() }.getOrDefault(emptySet())
        if (granted.containsAll(permissions)) return true
        launcher.launch(permissions)
        return false
    }

    suspend fun requestWritePermissions(context: Context, launcher: ManagedActivityResultLauncher<Set<String>, Set<String>>): Boolean =
        request(context, launcher, WRITE_PERMISSIONS)
}

/** Asks for VO2 max write access too; a failure to ask leaves write-back as it is. */
suspend fun requestVo2MaxWriteBestEffort(context: Context, launcher: ManagedActivityResultLauncher<Set<String>, Set<String>>) {
    runCatching { HealthConnectAdapter.request(context, launcher, setOf(HealthPermission.getWritePermission(Vo2MaxRecord::class))) }
}
