package com.ixledor.oura

/** A metric an Oura ring can measure. */
enum class OuraMetric { HR, HRV, SPO2, SKIN_TEMP, SLEEP }
