package com.ixledor.oura

/** Subscribe/enable state per feature. */
data class OuraFeatureStatus(
    val feature: Int,
    val mode: Int,
    val status: Int,
    val state: Int,
    val subscription: Int
)
