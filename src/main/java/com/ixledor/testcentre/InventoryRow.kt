package com.ixledor.testcentre

/** One inventory entry; [firmware] is optional. */
data class InventoryRow(
    val id: String,
    val brand: String,
    val model: String,
    val status: String,
    val lastSeenAt: Long,
    val firmware: String? = null,
)
