package com.ixledor.analytics

import java.util.Locale

// Fixed-locale 0-dp formatting of an optional value; "nil" when absent.
internal object AnalyzeMs : Function1<Double?, String> { override fun invoke(v: Double?): String = v?.let { "%.0f".format(Locale.US, it) } ?: "nil" }
