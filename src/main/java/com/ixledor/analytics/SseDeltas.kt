package com.ixledor.analytics

import org.json.JSONObject

/**
 * The visible text of one streamed `data:` payload from each provider's wire. A payload that
 * carries no text (role, stop or usage events) or isn't JSON gives null.
 */
object SseDeltas {
    /** OpenAI-compatible chat completions: `choices[0].delta.content`. */
    fun openAiDelta(payload: String): String? = runCatching {
        val delta = JSONObject(payload).getJSONArray("choices").getJSONObject(0).getJSONObject("delta")
        if (delta.isNull("content")) null else delta.getString("content")
    }.getOrNull()

    /** Anthropic messages: the text of a `content_block_delta` event's `text_delta`. */
    fun anthropicDelta(payload: String): String? = runCatching {
        val event = JSONObject(payload)
        val delta = event.getJSONObject("delta")
        if (event.getString("type") == "content_block_delta" && delta.optString("type") == "text_delta") delta.getString("text") else null
    }.getOrNull()

    /** Gemini streamGenerateContent: the joined text parts of the first candidate. */
    fun geminiDelta(payload: String): String? = runCatching {
        val parts = JSONObject(payload).getJSONArray("candidates").getJSONObject(0)
            .getJSONObject("content").getJSONArray("parts")
        (0 until parts.length()).mapNotNull { parts.getJSONObject(it).optString("text").ifEmpty { null } }
            .takeIf { it.isNotEmpty() }?.joinToString("")
    }.getOrNull()
}
