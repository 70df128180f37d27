package com.ixledor.data

/**
 * One day's ownership: which device owns this calendar day, and whether that
 * attribution is locked. `locked` defaults to false.
 */
data class DayOwnershipRow(
    val day: String,
    val deviceId: String,
    val locked: Boolean = false
)
