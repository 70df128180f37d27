/*
 * Back-navigation callback that lowers pageIndex by one, stepping over the Bonded page while the
 * live BLE state reports no bond.
 */
package com.ixledor.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import com.ixledor.ble.LiveState

internal class PreviousPageAction(
    private val pages: List<OnboardingPage>,
    private val pageIndex: MutableIntState,
    private val live: State<LiveState>,
) : () -> Unit {
    override fun invoke() {
        var previousIndex = pageIndex.intValue - 1
        // Skip the bonded page when going back if the device is not bonded.
        if (previousIndex >= 0 && pages[previousIndex] == OnboardingPage.Bonded && !live.value.bonded) {
            previousIndex -= 1
        }
        // With Bonded at position 2, no bond and index 3, previousIndex becomes 1; a negative
        // result leaves the index unchanged.
        if (previousIndex >= 0) {
            pageIndex.intValue = previousIndex
        }
    }
}
