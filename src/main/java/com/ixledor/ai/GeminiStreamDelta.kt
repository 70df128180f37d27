package com.ixledor.ai

import com.ixledor.analytics.SseDeltas

/** Maps a Gemini SSE `data:` payload to the visible delta. */
internal object GeminiStreamDelta : (String) -> String? {
    /**
     * Only delegates; parsing rules live in SseDeltas.geminiDelta.
     */
    override fun invoke(payload: String): String? = SseDeltas.geminiDelta(payload)
}
