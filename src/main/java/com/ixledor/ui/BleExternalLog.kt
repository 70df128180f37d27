/*
 * Returns a lambda that forwards each line to the BLE external log, tagged DISPLAY.
 */
package com.ixledor.ui

import com.ixledor.testcentre.TestDomain

private inline fun bleExternalLog(vm: AppViewModel) = { line: String ->
    vm.ble.externalLog(line, TestDomain.DISPLAY)
}
