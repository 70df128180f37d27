/*
 * Starts five coroutines in the caller's scope, each running one task entry of the live source
 * against the same shared coordinator.
 */
package com.ixledor.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OuraSourceLaunches(
    private val source: OuraLiveSource,
    private val coordinator: SourceCoordinator,
) {
    fun launchAll(scope: CoroutineScope) {
        // Each entry gets its own launch so that one suspending entry cannot hold up the others,
        // and cancelling the scope stops all of them.
        scope.launch {
            source.ouraTaskEntry1(coordinator)
        }
        scope.launch {
            source.ouraTaskEntry2(coordinator)
        }
        scope.launch {
            source.ouraTaskEntry3(coordinator)
        }
        scope.launch {
            source.ouraTaskEntry4(coordinator)
        }
        scope.launch {
            source.ouraTaskEntry5(coordinator)
        }
    }
}
