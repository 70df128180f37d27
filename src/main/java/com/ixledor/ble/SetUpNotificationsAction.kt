package com.ixledor.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

/**
 * Resolves the Oura service's write/notify characteristics on a discovered [gatt] and, when both
 * are present, enables notifications by writing the notify characteristic's CCCD descriptor. A
 * missing service, write/notify pair, or CCCD logs the failure and announces that the ring needs
 * pairing.
 */
internal class SetUpNotificationsAction(
    private val gatt: BluetoothGatt,
    private val source: OuraLiveSource,
) : () -> Unit {

    /**
     * This runs either from onMtuChanged or after a rejected MTU request, so it works at whatever
     * MTU is in effect.
     */
    override fun invoke() {
        // Set up notifications. Invoked by both the requestMtu "not accepted" branch and onMtuChanged.
        val svc = gatt.getService(OuraLiveSource.SERVICE_UUID)
        if (svc == null) {
            source.log("Oura: base service NOT FOUND - this peripheral is not a supported Oura ring")
            source.announceNeedsPairing(
                "NOOP couldn't pair with this Oura ring. Live data isn't available. The ring " +
                    "is not damaged: re-pair it in the Oura app to set it up again. NOOP adopt " +
                    "is Beta and may not work on every ring or firmware yet. You can also " +
                    "export from the Oura app and use file import."
            )
            return
        }
        // Both fields are overwritten on every run. A null result here clears any characteristic
        // left over from an earlier run.
        source.writeChar = svc.getCharacteristic(OuraLiveSource.WRITE_UUID)
        source.notifyChar = svc.getCharacteristic(OuraLiveSource.NOTIFY_UUID)
        // Only the presence of the write characteristic is checked. It is not used here.
        val wrote = source.writeChar != null
        val notify = source.notifyChar
        if (!wrote || notify == null) {
            source.log("Oura: write/notify characteristics NOT FOUND - cannot drive the ring")
            source.announceNeedsPairing(
                "NOOP couldn't pair with this Oura ring. Live data isn't available. The ring " +
                    "is not damaged: re-pair it in the Oura app to set it up again. NOOP adopt " +
                    "is Beta and may not work on every ring or firmware yet. You can also " +
                    "export from the Oura app and use file import."
            )
            return
        }
        source.log("Oura: write + notify characteristics found - enabling notifications on the notify char")
        // Enable notifications on the notify char: the local subscription, then a write to its
        // CCCD descriptor, as standard BLE notification subscription requires.
        gatt.setCharacteristicNotification(notify, true)
        val cccd = notify.getDescriptor(OuraLiveSource.CCCD)
        if (cccd == null) {
            source.log("Oura: WARNING notify char has no CCCD (0x2902) - cannot enable notifications")
            source.announceNeedsPairing(
                "NOOP couldn't pair with this Oura ring. Live data isn't available. The ring " +
                    "is not damaged: re-pair it in the Oura app to set it up again. NOOP adopt " +
                    "is Beta and may not work on every ring or firmware yet. You can also " +
                    "export from the Oura app and use file import."
            )
            return
        }
        // Status delivered via onDescriptorWrite - that's where auth kicks off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val rc = gatt.writeDescriptor(cccd, source.notifyCccdValue())
            source.log("Oura: CCCD write requested (rc=$rc)")
        } else {
            @Suppress("DEPRECATION")
            run {
                // On older Android the value is stored on the descriptor object first, and the
                // write then sends that stored value.
                cccd.value = source.notifyCccdValue()
                val ok = gatt.writeDescriptor(cccd)
                source.log("Oura: CCCD write requested (rc=$ok)")
            }
        }
    }
}
