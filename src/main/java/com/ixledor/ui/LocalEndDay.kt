package com.ixledor.ui

import java.time.Instant
import java.time.ZoneId

/** The local calendar day (ISO) that epoch second [ts] falls on. */
internal fun localEndDay(ts: Long): String = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).toLocalDate().toString()
