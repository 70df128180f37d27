/*
 * Applies an edited start and end to a sleep night: the window is clamped against now, the night's
 * group is re-planned, the visible list changes at once, and storage is rewritten in the
 * background. A window that can't be saved only shows a toast.
 */
package com.ixledor.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixledor.analytics.SleepEditGuard
import com.ixledor.analytics.SleepGroupEdit
import com.ixledor.data.SleepSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SleepEditHandler(
    private val night: HeroNight?, private val scope: CoroutineScope,
    private val context: Context,
    private val sleeps: MutableState<List<SleepSession>>,
    private val sleepUndo: MutableState<SleepUndoState?>,
    private val vm: AppViewModel,
) : (SleepSession, Long, Long) -> Unit {
    override fun invoke(s: SleepSession, start: Long, end: Long) {
        val nowEpoch = System.currentTimeMillis() / 1000
        val win = SleepEditGuard.clampedEditWindow(start, end, nowEpoch)
        if (win == null) {
            Toast.makeText(
                context,
                "That time can't be saved (it lands in the future or ends before it starts).",
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        val (s2, e2) = win
        // The whole hero group is edited; with no night or an empty group, only the tapped session
        // is.
        val group = night?.heroGroup?.takeIf { it.isNotEmpty() } ?: listOf(s)
        val plan = SleepGroupEdit.plan(group, s2, e2)
        // If nothing survives clipping, neither the list nor storage changes.
        if (plan.clipped.isEmpty()) return
        val clippedByKey = plan.clipped.associateBy { it.deviceId to it.startTs }
        val dropKeys = plan.dropped.map { it.deviceId to it.startTs }.toSet()
        // Sessions match by device and start: dropped ones leave, clipped ones replace theirs.
        sleeps.value = sleeps.value
            .filterNot { (it.deviceId to it.startTs) in dropKeys }
            .map { clippedByKey[it.deviceId to it.startTs] ?: it }
        // Undo is offered only when the plan dropped sessions.
        if (plan.dropped.isNotEmpty()) sleepUndo.value = SleepUndoState(plan.dropped, true)
        scope.launch { vm.updateSleepGroupTimes(group, s2, e2) }
    }
}
