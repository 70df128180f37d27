/*
 * Turns heart-rate broadcasting on and off through the view model and checks the application's
 * broadcaster state. Through Robolectric's shadow advertiser, it also checks that the advertised
 * data carries exactly the heart rate service UUID. Permissions and an enabled adapter are set
 * before the switch is turned on.
 */
package com.ixledor.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.ble.BleSensorSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HrBroadcastTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }

    @Test
    fun thePhoneAdvertisesTheHeartRateServiceWhileBroadcasting() {
        // Advertise and connect permissions, plus an enabled adapter, are set before the switch is
        // turned on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        vm.setHrBroadcast(true)
        assertTrue(app.hrBroadcaster.on.value)
        // Status stays null while advertising runs.
        assertNull(app.hrBroadcaster.status.value)
        // List equality, so the advertisement carries this one service UUID and no other.
        assertEquals(listOf(ParcelUuid(BleSensorSource.HEART_RATE_SERVICE)), shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids)
        vm.setHrBroadcast(false)
        assertFalse(app.hrBroadcaster.on.value)
    }
}
