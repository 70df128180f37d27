package com.ixledor.oura

/** Typed view over an [OuraSpO2] raw event with the resolved [OuraSpO2Channel]. */
val OuraSpO2.channel: OuraSpO2Channel get() = OuraSpO2Channel.forUnit(unit)
