package com.ixledor.ui

import androidx.compose.runtime.MutableState
import com.ixledor.data.DismissedSleep
import com.ixledor.data.SleepSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Removes the session from the list at once, offers undo, then deletes it and reloads the dismissed list. */
internal class SleepDismissHandler(
    private val scope: CoroutineScope,
    private val sleeps: MutableState<List<SleepSession>>,
    private val sleepUndo: MutableState<SleepUndoState?>,
    private val vm: AppViewModel,
    private val dismissedSleeps: MutableState<List<DismissedSleep>>,
) : (SleepSession) -> Unit {
    override fun invoke(s: SleepSession) {
        // Matches by deviceId and startTs, so every entry with that key is removed.
        sleeps.value = sleeps.value.filterNot { it.deviceId == s.deviceId && it.startTs == s.startTs }
        // Undo is set before the delete starts, so it is offered while deletion is still pending.
        sleepUndo.value = SleepUndoState(listOf(s), false)
        scope.launch {
            // A throwing delete ends the coroutine, so the reload below runs only after success.
            vm.deleteSleepSession(s)
            // Reload the dismissed list; keep the current one if that fails.
            dismissedSleeps.value = runCatching { vm.repo.dismissedSleepsUnion(vm.activeStrapId) }
                .getOrDefault(dismissedSleeps.value)
        }
    }
}
