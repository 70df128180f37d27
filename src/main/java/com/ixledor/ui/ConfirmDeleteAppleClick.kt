/*
 * Handles confirmation of removing Apple Health imported data: it hides the confirm dialog, sets
 * busy, then launches a coroutine in scope that clears the import on the IO dispatcher, refreshes
 * the count states passed in, calls vm.loadWorkouts, clears busy and shows a long toast whose text
 * depends on whether the removal succeeded.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

/** Confirms delete click. */
internal class ConfirmDeleteAppleClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val confirmDeleteApple: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val context: Context,
    private val whoopDays: MutableState<Int?>,
    private val whoopWorkouts: MutableState<Int?>,
    private val whoopHasHr: MutableState<Boolean>,
    private val appleDays: MutableState<Int?>,
    private val appleWorkouts: MutableState<Int?>,
    private val hcDays: MutableState<Int?>,
    private val hcWorkouts: MutableState<Int?>,
    private val nutritionDays: MutableState<Int?>,
    private val nutritionWeighIns: MutableState<Int?>,
    private val liftingWorkouts: MutableState<Int?>,
    private val activityFiles: MutableState<Int?>,
    private val xiaomiDays: MutableState<Int?>,
    private val wearableDays: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteApple.value = false
        // Set before launching, so busy is already true when invoke returns; it is cleared only
        // near the end of the coroutine, after the counts and workouts are refreshed.
        busy.value = true
        scope.launch {
            // A failed removal still refreshes the counts and ends the busy state.
            val removed = runCatching { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { vm.clearAppleHealthImport() } }.isSuccess
            // Logs the outcome, since runCatching swallows a failure.
            if (removed) vm.ble.externalLog("Import apple-health: imported data removed")
            else vm.ble.externalLog("Import apple-health: removing imported data failed")
            // Receives every count state passed to the constructor, not just appleDays and
            // appleWorkouts.
            refreshCounts(
                vm, whoopDays, whoopWorkouts, whoopHasHr, appleDays, appleWorkouts,
                hcDays, hcWorkouts, nutritionDays, nutritionWeighIns, liftingWorkouts, activityFiles,
                xiaomiDays, wearableDays,
            )
            vm.loadWorkouts()
            busy.value = false
            android.widget.Toast.makeText(context,
                if (removed) "Removed Apple Health imported data." else "Could not remove Apple Health imported data.",
                android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
