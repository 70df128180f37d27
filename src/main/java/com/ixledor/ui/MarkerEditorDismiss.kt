package com.ixledor.ui

/** Dismiss handler: forwards to the caller's onDismiss. */
private class MarkerEditorDismiss(private val onDismiss: () -> Unit) : () -> Unit {
    /**
     * Adds nothing of its own; each call runs onDismiss once.
     */
    override operator fun invoke() {
        onDismiss()
    }
}
