package com.ixledor.ui

/** The strap id that reads use: the active strap's [activeId], else [fallback] (the application's default device). */
internal fun effectiveActiveStrapId(activeId: String?, fallback: String): String = activeId ?: fallback
