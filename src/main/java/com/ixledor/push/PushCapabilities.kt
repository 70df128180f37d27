package com.ixledor.push

/** The data streams a destination accepts, by their names on the wire. */
data class PushCapabilities(val wireNames: List<String>) {
    companion object {
        /** Every stream this app can push, in the order it sends them. */
        val ALL = PushCapabilities(listOf("daily_metrics", "heart_rate", "sleep_sessions"))

        /** What the server listed, limited to the streams this app knows. */
        fun fromServer(names: List<String>) = PushCapabilities(ALL.wireNames.filter { it in names })
    }
}

sealed interface PushCapabilitiesResult {
    data class Available(val capabilities: PushCapabilities) : PushCapabilitiesResult
    /** [failure] is null when the server turned the request away without saying why. */
    data class Rejected(val failure: PushFailure?) : PushCapabilitiesResult
}
