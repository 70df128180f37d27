/*
 * Saves edited sleep times once a validated pair exists. It closes the time-choice prompt and
 * drops the edit draft, then passes the hero group, update callback, pending disjoint state,
 * session and both times to commitNightNavTimes.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.data.SleepSession

internal class NightNavHeaderSaveTimes(
    private val validated: Pair<kotlin.Long, kotlin.Long>?,
    private val session: SleepSession,
    private val showTimeChoiceState: MutableState<kotlin.Boolean>,
    private val sleepEditDraftState: MutableState<SleepTimeEditDraft?>,
    private val heroGroup: List<SleepSession>,
    private val onUpdateTimes: (SleepSession, Long, Long) -> Unit,
    private val pendingDisjointTimesState: MutableState<Pair<kotlin.Long, kotlin.Long>?>,
) : () -> Unit {
    override fun invoke() {
        // Nothing is saved until the edited times are valid.
        val window = validated ?: return
        // These resets run before the commit call, so the prompt is closed and the draft is
        // cleared whatever commitNightNavTimes then does with the times.
        showTimeChoiceState.value = false
        sleepEditDraftState.value = null
        commitNightNavTimes(heroGroup, onUpdateTimes, pendingDisjointTimesState, session, window.first, window.second)
    }
}
