package com.ixledor.ui

/**
 * In-memory handoff buffer for cross-screen coach routing. A prompt set before navigating to the
 * coach screen stays here until it is taken. Consume-once: [consume] returns the pending value
 * and clears it, so it is handed over exactly once.
 */
object CoachHandoff {
    /** [pendingPrompt] holds an opaque prompt string waiting to be handed to the coach. */
    @Volatile var pendingPrompt: String? = null

    /**
     * Returns the value read, then nulls it; later calls get null until a new prompt is set.
     */
    fun consume(): String? =
        pendingPrompt.also { pendingPrompt = null }
}
