package com.ixledor.oura

/** Classifies the text of ring state-change events as charger docked or undocked. */
public object OuraWear {
    /** True when this state transition means the charger was docked. */
    public fun isChargerStart(state: OuraState): Boolean {
        // Null text counts as empty, so it matches neither charger start nor stop.
        val t = (state.text ?: "").lowercase()
        return ("chg" in t || "charg" in t) && ("detect" in t || "start" in t)
    }

    /** True when this state transition means the charger was undocked. */
    public fun isChargerStop(state: OuraState): Boolean {
        val t = (state.text ?: "").lowercase()
        // Substring match on lowercased text; one text can satisfy both start and stop checks.
        return ("chg" in t || "charg" in t) && ("stop" in t || "end" in t || "done" in t || "remov" in t)
    }
}
