/*
 * Renders the Health Connect entry of the data sources list as a SourceCard with a resource title,
 * heart icon and fixed description, and leaves the whole body to HealthConnectContent. The
 * constructor gathers Health Connect state (day and workout counts, read categories, auto-sync
 * settings, last sync time, write-back flag and status) together with counts from the other import
 * sources and three permission launchers. invoke itself reads none of these values; it hands each
 * holder on unchanged, so any reads or writes happen inside HealthConnectContent.
 */
package com.ixledor.ui

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ixledor.R
import com.ixledor.ingest.HealthConnectImporter

import kotlinx.coroutines.CoroutineScope

/// Health Connect source card in the data sources list.
internal class HealthConnectItem(
    private val healthConnectAvailable: Boolean,
    private val hcDays: MutableState<Int?>,
    private val hcWorkouts: MutableState<Int?>,
    private val hcReadCategories: MutableState<Set<HealthConnectImporter.ImportCategory>>,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val vm: AppViewModel,
    private val whoopDays: MutableState<Int?>,
    private val whoopWorkouts: MutableState<Int?>,
    private val whoopHasHr: MutableState<Boolean>,
    private val appleDays: MutableState<Int?>,
    private val appleWorkouts: MutableState<Int?>,
    private val nutritionDays: MutableState<Int?>,
    private val nutritionWeighIns: MutableState<Int?>,
    private val liftingWorkouts: MutableState<Int?>,
    private val activityFiles: MutableState<Int?>,
    private val xiaomiDays: MutableState<Int?>,
    private val wearableDays: MutableState<Int?>,
    private val hcAutoSync: State<Boolean>,
    private val hcSyncHours: State<Int>,
    private val hcLastSync: State<Long>,
    private val hcWriteback: State<Boolean>,
    private val hcVo2MaxPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val hcWritePermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    private val hcWbStatus: State<HcWritebackStatus>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        SourceCard(
            uiString(R.string.l10n_data_sources_screen_health_connect_be6bca3e),
            Icons.Filled.MonitorHeart,
            "Pull steps, heart rate, HRV, sleep, SpO\u2082, weight and workouts straight from Android's Health Connect. No file needed. On-device; it never overwrites richer WHOOP data, and writes nothing unless you opt in to sharing back below.",
            content = {
                HealthConnectContent(
                    healthConnectAvailable = healthConnectAvailable,
                    hcDays = hcDays,
                    hcWorkouts = hcWorkouts,
                    hcReadCategories = hcReadCategories,
                    context = context,
                    busy = busy,
                    scope = scope,
                    hcPermissionLauncher = hcPermissionLauncher,
                    vm = vm,
                    whoopDays = whoopDays,
                    whoopWorkouts = whoopWorkouts,
                    whoopHasHr = whoopHasHr,
                    appleDays = appleDays,
                    appleWorkouts = appleWorkouts,
                    nutritionDays = nutritionDays,
                    nutritionWeighIns = nutritionWeighIns,
                    liftingWorkouts = liftingWorkouts,
                    activityFiles = activityFiles,
                    xiaomiDays = xiaomiDays,
                    wearableDays = wearableDays,
                    hcAutoSync = hcAutoSync,
                    hcSyncHours = hcSyncHours,
                    hcLastSync = hcLastSync,
                    hcWriteback = hcWriteback,
                    hcVo2MaxPermissionLauncher = hcVo2MaxPermissionLauncher,
                    hcWritePermissionLauncher = hcWritePermissionLauncher,
                    hcWbStatus = hcWbStatus
                )
            }
        )
    }
}
