package com.ixledor.ble

import com.ixledor.testcentre.TestDomain

/**
 * Forwards workout log lines to the BLE debug log under the workouts domain.
 */
internal class WorkoutLineLogger(
    private val service: WhoopConnectionService
) : (String) -> Unit {
    /**
     * Every line is passed to the BLE external log under WORKOUTS, unfiltered.
     */
    override fun invoke(line: String) {
        service.ble.externalLog(line, TestDomain.WORKOUTS)
    }
}
