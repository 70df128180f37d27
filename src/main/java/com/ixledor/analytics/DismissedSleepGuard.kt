package com.ixledor.analytics

// Rules for "Not sleep" dismissals.

object DismissedSleepGuard {

    /** True when a detection interval-overlaps any dismissed window (strictly positive
     *  overlap — touching endpoints do not count). */
    fun isSuppressed(
        sessionStart: Long,
        sessionEnd: Long,
        dismissedWindows: List<Pair<Long, Long>>
    ): Boolean = dismissedWindows.any { (start, end) ->
        sessionStart < end && start < sessionEnd
    }

    /** Filter a detection batch down to the sessions that should be written/scored:
     *  drops any session interval-overlapping a dismissed window. */
    fun <T> keeping(
        sessions: List<T>,
        dismissedWindows: List<Pair<Long, Long>>,
        windowOf: (T) -> Pair<Long, Long>
    ): List<T> = sessions.filterNot { session ->
        val (s, e) = windowOf(session)
        // Overlap is strict, so a session only touching a dismissed window (100..200 against
        // 200..300) is kept. An empty dismissed list keeps every session, and survivors stay in
        // input order.
        isSuppressed(s, e, dismissedWindows)
    }

    /** Whether a delete should write a tombstone: only when the session was not user-edited. */
    fun writesTombstoneOnDelete(userEdited: Boolean): Boolean =
        !userEdited
}
