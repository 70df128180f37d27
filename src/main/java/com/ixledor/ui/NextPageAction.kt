/*
 * Forward-navigation callback for onboarding. On the last page it finishes through
 * completeOnboarding with the view model and onFinished callback. On any other page it hands off
 * to advanceOnboarding with the page, the BLE permission and notification launchers, and the live
 * BLE state.
 */
package com.ixledor.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.ixledor.ble.LiveState

internal class NextPageAction(
    private val pages: List<OnboardingPage>,
    private val pageIndex: MutableIntState,
    private val vm: AppViewModel,
    private val onFinished: () -> Unit,
    private val page: OnboardingPage,
    private val blePerms: Array<String>,
    private val bleAdvanceLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val context: Context,
    private val advanceNotif: ManagedActivityResultLauncher<String, Boolean>,
    private val live: State<LiveState>,
) : () -> Unit {
    override fun invoke() {
        // The live index is read on each call, so with 5 pages, index 4 completes and indexes 0 to
        // 3 advance.
        if (pageIndex.intValue == pages.lastIndex) {
            completeOnboarding(vm, onFinished)
        } else {
            // This class never writes pageIndex itself; advanceOnboarding receives the mutable
            // state along with the launchers.
            advanceOnboarding(
                page = page,
                blePerms = blePerms,
                bleAdvanceLauncher = bleAdvanceLauncher,
                pages = pages,
                context = context,
                advanceNotif = advanceNotif,
                live = live,
                pageIndex = pageIndex,
            )
        }
    }
}
