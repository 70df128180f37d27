package com.ixledor.ui

/** Snapshot of captured log lines, sliced by domain. */
internal data class TestCentreLogSnapshot(
    val lines: List<String>,
    val byDomain: Map<String, List<String>>,
) {
    companion object {
        /**
         * Shared snapshot with no lines or domains; equals any other empty snapshot.
         */
        val EMPTY = TestCentreLogSnapshot(emptyList(), emptyMap())
    }
}
