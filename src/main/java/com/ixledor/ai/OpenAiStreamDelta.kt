package com.ixledor.ai

import com.ixledor.analytics.SseDeltas

/** Maps an OpenAI-compatible SSE `data:` payload to the visible delta via
 *  [SseDeltas]. */
internal object OpenAiStreamDelta : (String) -> String? {
    /**
     * Only delegates; parsing rules live in SseDeltas.openAiDelta.
     */
    override fun invoke(payload: String): String? = SseDeltas.openAiDelta(payload)
}
