package com.ixledor.analytics

/** A device or import that reports a fused metric, with the name the user knows it by. */
data class FusionSource(val id: String, val displayName: String)
