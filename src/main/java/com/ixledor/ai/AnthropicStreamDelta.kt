package com.ixledor.ai

import com.ixledor.analytics.SseDeltas

/** Maps an Anthropic SSE `data:` payload to the visible delta. */
internal object AnthropicStreamDelta : (String) -> String? {
    /**
     * Only delegates; parsing rules live in SseDeltas.anthropicDelta.
     */
    override fun invoke(payload: String): String? = SseDeltas.anthropicDelta(payload)
}
