package com.ixledor.analytics

// Forwards one analyzeRecentOnCpu per-day diagnostic line to its dayDiag sink.
internal class AnalyzeProvidedSleepDiag(private val dayDiagLines: ArrayList<String>, private val diag: (String) -> Unit) : Function1<String, Unit> { override fun invoke(m: String) {
    // Keeps no state of its own, and the line list is shared with whoever built it.
    IntelligenceEngine.analyzeRecentOnCpuDayDiag(dayDiagLines, diag, m) } }
