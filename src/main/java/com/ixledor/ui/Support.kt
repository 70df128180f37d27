package com.ixledor.ui

/** Three-state availability for a per-device capability. */
enum class Support { YES, NO, PARTIAL }
