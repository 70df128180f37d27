/*
 * Same forwarding lambda as bleExternalLog in BleExternalLog.kt, with its (String) -> Unit type
 * written out.
 */
package com.ixledor.ui

import com.ixledor.testcentre.TestDomain

private inline fun bleExternalLog(vm: AppViewModel): (String) -> Unit = { line -> vm.ble.externalLog(line, TestDomain.DISPLAY) }
