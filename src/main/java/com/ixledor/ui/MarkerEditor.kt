package com.ixledor.ui

/**
 * The ground-truth marker being edited: a new one while [markerId] is null. Nothing reaches the
 * collector until it is saved.
 */
internal data class MarkerEditor(
    val sessionId: String,
    val markerId: String?,
    val atMs: Long,
    val type: String,
    val text: String,
) {
    /** A new marker from the recording controls: at [autoWhenTs] when given, else at [autoTsMs]. */
    constructor(sessionId: String, autoWhenTs: Long?, autoTsMs: Long, draftKind: String, draftNote: String) :
        this(sessionId = sessionId, markerId = null, atMs = autoWhenTs ?: autoTsMs, type = draftKind, text = draftNote)
}
