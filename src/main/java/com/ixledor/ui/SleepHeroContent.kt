/*
 * Draws the sleep hero for the selected night below a top spacer. It fetches the heart-rate series
 * for the night's window and hands Hero the night's session, groups, naps, motion and stage data.
 * With these go callbacks that change the selected night offset, act on or undo sleep blocks, and
 * add manual naps, all sharing the same sleeps, undo and dismissed-sleep state. With no night, the
 * session-derived arguments fall back to null or empty lists.
 */
package com.ixledor.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixledor.data.DismissedSleep
import com.ixledor.data.SleepSession
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class SleepHeroContent(
    private val night: HeroNight?,
    private val vm: AppViewModel,
    private val navDays: List<List<SleepSession>>,
    private val is24h: Boolean,
    private val display: HeroDisplay,
    private val activeIsOura: Boolean,
    private val nightLabel: String,
    private val onPickNightDate: (LocalDate) -> Unit,
    private val nightOffset: MutableIntState,
    private val habitualMidsleep: MutableState<Long>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val sleeps: MutableState<List<SleepSession>>,
    private val sleepUndo: MutableState<SleepUndoState?>,
    private val dismissedSleeps: MutableState<List<DismissedSleep>>,
) {

    @Composable
    operator fun invoke() {
        Column {
            androidx.compose.foundation.layout.Spacer(Modifier.height(Metrics.selectorTopUp))

            val hrFrom = night?.session?.effectiveStartTs
            val hrTo = night?.session?.endTs
            // Heart-rate series of the displayed night, reset whenever the night's window changes.
            var nightHr by remember(hrFrom, hrTo) {
                mutableStateOf<List<com.ixledor.data.HrBucket>>(emptyList())
            }
            // Refetches whenever the window or the active strap changes. Without a night both
            // bounds become 0, and a failed fetch clears the series rather than showing the
            // previous night's.
            LaunchedEffect(hrFrom, hrTo, vm.activeStrapId) {
                vm.hrSeries(hrFrom ?: 0, hrTo ?: 0)
                    .onSuccess { nightHr = it }
                    .onFailure { nightHr = emptyList() }
            }

            // Remembered without keys, so Hero receives the same lambda across recompositions;
            // writing nightOffset recomposes this content with the new offset.
            val onSelectNightOffset = remember { { offset: Int -> nightOffset.intValue = offset } }

            // The highest selectable offset is one less than the number of navigable days, clamped
            // at 0 when navDays is empty; for example, 3 days give offsets 0 to 2.
            Hero(
                display,
                activeIsOura,
                navHeaderClockLabel(night?.clockLabel, navDays, nightOffset.value, is24h),
                nightOffset.value,
                maxOf(navDays.size - 1, 0),
                nightLabel,
                onSelectNightOffset,
                night?.session,
                nightHr,
                night?.heroGroup ?: emptyList(),
                sleepBlockAction(night, scope, context, sleeps, sleepUndo, vm),
                sleepUndoAction(scope, sleeps, sleepUndo, vm, dismissedSleeps),
                ManualNapCallback(scope, vm, sleeps),
                onPickNightDate,
                night?.napBlocks ?: emptyList(),
                habitualMidsleep.value,
                night?.groupMotion ?: emptyList(),
                night?.groupStages,
                night?.groupInBedMin,
                night?.heroOnsetTs,
                night?.heroWakeTs,
            )
        }
    }
}
