package com.ixledor.ui

/** How long before [nowSec] the last sync was, short: "just now", "5m ago", "3h ago", "2d ago". */
internal fun shortSyncAgo(lastSyncAtSec: Long, nowSec: Long): String {
    val s = (nowSec - lastSyncAtSec).coerceAtLeast(0)
    return when {
        s < 60 -> "just now"
        s < 3600 -> "${s / 60}m ago"
        s < 86_400 -> "${s / 3600}h ago"
        else -> "${s / 86_400}d ago"
    }
}
