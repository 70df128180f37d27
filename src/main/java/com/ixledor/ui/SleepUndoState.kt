package com.ixledor.ui

import com.ixledor.data.SleepSession

/** Sessions a sleep edit or delete took away, kept so the change can be undone; [edited] tells an edit from a delete. */
data class SleepUndoState(val sessions: List<SleepSession>, val edited: Boolean)
