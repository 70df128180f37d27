package com.ixledor.analytics

/** The recent-days analysis pass; its per-day diagnostics go through here. */
object IntelligenceEngine {

    /** Keeps one per-day diagnostic line [m] with the pass's [dayDiagLines] and hands it to [diag]. */
    fun analyzeRecentOnCpuDayDiag(dayDiagLines: ArrayList<String>, diag: (String) -> Unit, m: String) {
        dayDiagLines.add(m)
        diag(m)
    }
}
