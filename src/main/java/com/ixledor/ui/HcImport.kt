/*
 * Health Connect import and write-back, plus the shared place where import outcomes are published.
 * The import asks for read permissions first and stops if they are not granted. When granted, it
 * imports and publishes either a success summary or an error message to SettingsEvents. A success
 * also syncs weight and, with auto-sync on, runs a sync. Every source's counts on the data-sources
 * screen are then reloaded from the DAO. The onboarding path does the same permission step but
 * reports through a busy flag and a status string instead.
 */
package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.ixledor.data.ImportSummary
import com.ixledor.ingest.AppleHealthImporter
import com.ixledor.ingest.HealthConnectImporter
import com.ixledor.ingest.LiftingImporter
import com.ixledor.ingest.NutritionCsvImporter
import com.ixledor.ingest.WhoopCsvImporter
import com.ixledor.ingest.XiaomiBandImporter
import com.ixledor.data.WhoopRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The latest import's outcome, for the screens that report it. */
object SettingsEvents {
    /**
     * Null means nothing to report; screens reset it with the clear methods once it has been
     * shown.
     */
    val importDone = MutableStateFlow<ImportSummary?>(null)
    val importError = MutableStateFlow<String?>(null)

    fun clearImportDone() { importDone.value = null }
    fun clearImportError() { importError.value = null }
}

/** A Health Connect import started from the data-sources screen. */
object HcImport {
    /**
     * Asks for the read permissions of [categories] when they aren't all granted (the launcher's
     * result handler starts the import then); else imports [importDays] days (30 when null), publishes the
     * outcome in [SettingsEvents] and reloads every source's counts.
     */
    suspend fun run(
        context: Context,
        hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
        categories: Set<HealthConnectImporter.ImportCategory>,
        vm: AppViewModel,
        whoopDays: MutableState<Int?>, whoopWorkouts: MutableState<Int?>, whoopHasHr: MutableState<Boolean>,
        appleDays: MutableState<Int?>, appleWorkouts: MutableState<Int?>,
        hcDays: MutableState<Int?>, hcWorkouts: MutableState<Int?>,
        nutritionDays: MutableState<Int?>, nutritionWeighIns: MutableState<Int?>,
        liftingWorkouts: MutableState<Int?>, activityFiles: MutableState<Int?>,
        xiaomiDays: MutableState<Int?>, wearableDays: MutableState<Int?>,
        importDays: Int? = null,
    ) {
        // A false result ends this call without importing or touching the counts.
        if (!HealthConnectAdapter.request(context, hcPermissionLauncher, HealthConnectImporter.permissionsFor(categories))) return
        // An explicit day count imports that many days with the profile height; null goes through
        // startHealthConnectImport. Any failure becomes a failure summary carrying the message, or
        // the exception's class name when there is none, while cancellation is rethrown so the
        // coroutine still stops.
        val summary = runCatching { importDays?.let { HealthConnectImporter.import(context, vm.repo, ProfileStore.from(context).heightCm, it) } ?: startHealthConnectImport(context, vm) }
            .getOrElse { if (it is CancellationException) throw it; ImportSummary.failure("Health Connect", it.message ?: it.javaClass.simpleName) }
        // Success is judged by rows written. A run that throws nothing but writes zero rows is
        // still reported as an error with the summary's message.
        if (summary.totalRows > 0) {
            SettingsEvents.importDone.value = summary
            HealthConnectWeightSync.syncFromRepository(context, vm.repo)
            // The first sync with auto-sync on is this backfill; the periodic sync follows it.
            if (HealthConnectSync.autoSync(context)) HealthConnectSync.run(context)
        } else {
            SettingsEvents.importError.value = summary.message
        }
        // Counts and workouts reload on both outcomes, so the screen reflects whatever was written
        // before any failure.
        refreshCounts(vm, whoopDays, whoopWorkouts, whoopHasHr, appleDays, appleWorkouts, hcDays, hcWorkouts,
            nutritionDays, nutritionWeighIns, liftingWorkouts, activityFiles, xiaomiDays, wearableDays)
        vm.loadWorkouts()
    }
}

/** Reads what each import source holds into the data-sources screen's counts. */
suspend fun refreshCounts(
    vm: AppViewModel,
    whoopDays: MutableState<Int?>, whoopWorkouts: MutableState<Int?>, whoopHasHr: MutableState<Boolean>,
    appleDays: MutableState<Int?>, appleWorkouts: MutableState<Int?>,
    hcDays: MutableState<Int?>, hcWorkouts: MutableState<Int?>,
    nutritionDays: MutableState<Int?>, nutritionWeighIns: MutableState<Int?>,
    liftingWorkouts: MutableState<Int?>, activityFiles: MutableState<Int?>,
    xiaomiDays: MutableState<Int?>, wearableDays: MutableState<Int?>,
) {
    val dao = vm.repo.dao
    // Both ranges span all time, so each helper counts everything stored for that source id.
    suspend fun workouts(id: String) = dao.workoutsCount(id, 0L, Long.MAX_VALUE)
    suspend fun dailies(id: String) = dao.appleDailyCount(id, "0000-01-01", "9999-12-31")
    whoopDays.value = dao.daysCount(WhoopCsvImporter.SOURCE)
    whoopWorkouts.value = workouts(WhoopCsvImporter.SOURCE)
    whoopHasHr.value = dao.hasHrInWindow(WhoopCsvImporter.SOURCE, 0L, Long.MAX_VALUE)
    appleDays.value = dailies(AppleHealthImporter.SOURCE)
    appleWorkouts.value = workouts(AppleHealthImporter.SOURCE)
    hcDays.value = dailies(HealthConnectImporter.SOURCE)
    hcWorkouts.value = workouts(HealthConnectImporter.SOURCE)
    // Nutrition days come from the "kcalIn" metric series, while weigh-ins come from the source's
    // daily rows.
    nutritionDays.value = dao.metricSeriesKeyCount(NutritionCsvImporter.SOURCE, "kcalIn")
    nutritionWeighIns.value = dailies(NutritionCsvImporter.SOURCE)
    liftingWorkouts.value = workouts(LiftingImporter.SOURCE)
    activityFiles.value = workouts(WhoopRepository.ACTIVITY_FILE_ID)
    xiaomiDays.value = dao.daysCount(XiaomiBandImporter.SOURCE)
    // A single figure for three source ids: the sum of their day counts.
    wearableDays.value = listOf("fitbit", "garmin", "oura").sumOf { dao.daysCount(it) }
}

/** Starts write-back: asks for the write permissions (and VO2 max's once those are granted), then writes the history. */
fun startWriteback(
    scope: CoroutineScope,
    context: Context,
    hcVo2MaxPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    vm: AppViewModel,
    hcWritePermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) {
    scope.launch {
        // The VO2 max request only follows once the write permissions are granted.
        if (HealthConnectAdapter.requestWritePermissions(context, hcWritePermissionLauncher)) {
            requestVo2MaxWriteBestEffort(context, hcVo2MaxPermissionLauncher)
        }
        // Runs forced whatever the permission result was.
        vm.runHealthConnectBackfillIfNeeded(context, force = true)
    }
}

/** The onboarding's Health Connect import: asks for the chosen categories' permissions, then imports and shows the outcome in [status]. */
internal fun startHealthConnect(
    scope: CoroutineScope,
    context: Context,
    hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    hcReadCategories: MutableState<Set<HealthConnectImporter.ImportCategory>>,
    viewModel: AppViewModel,
    importingText: String,
    busy: MutableState<Boolean>,
    status: MutableState<String>,
    importLabel: String,
    importFailed: String,
) {
    scope.launch {
        // Returns before the busy flag is set, so a refused request leaves busy and status
        // untouched.
        if (!HealthConnectAdapter.request(context, hcPermissionLauncher, HealthConnectImporter.permissionsFor(hcReadCategories.value))) return@launch
        busy.value = true
        status.value = importingText
        val summary = runImportSummary(importLabel, importFailed) { startHealthConnectTask(context, viewModel) }
        status.value = summary.message
        // Cleared only after the summary's message has replaced the in-progress text.
        busy.value = false
    }
}
