package com.ixledor.ble

import com.ixledor.protocol.DeviceFamily

// Maps the BLE-established device family to a WhoopModel. Returns null until the family is established.
fun establishedWhoopModel(familyEstablished: Boolean, family: DeviceFamily): WhoopModel? {
	if (!familyEstablished) return null
	// The when has no else, so a new DeviceFamily entry must be mapped here.
	return when (family) {
		DeviceFamily.WHOOP4 -> WhoopModel.WHOOP4
		DeviceFamily.WHOOP5 -> WhoopModel.WHOOP5_MG
	}
}

/** The strap model the user picks before a scan, in picker order. */
enum class WhoopModel(val displayName: String) {
	WHOOP4("WHOOP 4.0"),
	WHOOP5_MG("WHOOP 5.0 / MG"),
}
