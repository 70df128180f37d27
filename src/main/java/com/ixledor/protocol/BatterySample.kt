package com.ixledor.protocol

/**
 * One battery sample. [soc] and [mv] are null when the source packet doesn't carry them.
 */
data class BatterySample(
    val ts: Int,
    val soc: Double?,
    val mv: Int?,
    /**
     * True when the strap is on its charger. Null means the state is unknown, which is
     * never rendered as "not charging".
     */
    val charging: Boolean? = null,
)
