package com.ixledor.analytics

/**
 * Cache keys for per-day merged analyze results.
 */
object AnalyzeRecentDayCache {
    /**
     * Two keys match only when the whole key string matches.
     * Shape: `owner|hrCount:hrMaxTs:anchor:detail|streams`, where `anchor` is the raw bits of
     * [skinAnchorRaw] (or `nil`) and `detail` is `d` or `s`.
     */
    fun cacheKey(
        owner: String,
        hrCount: Int,
        hrMaxTs: Long,
        skinAnchorRaw: Double?,
        streams: String,
        hrvWindowDetail: Boolean,
    ): String {
        // Raw bits keep every distinct Double distinct, including -0.0 versus 0.0.
        val anchor = skinAnchorRaw?.toRawBits()?.toString() ?: "nil"
        val detail = if (hrvWindowDetail) "d" else "s"
        return "$owner|$hrCount:$hrMaxTs:$anchor:$detail|$streams"
    }

    /**
     * Names the first key part that differs between two keys.
     * Expects [cacheKey] shape: `owner|hrCount:hrMaxTs:anchor:detail|streams`.
     */
    internal fun missReason(cachedKey: String, freshKey: String): String {
        if (cachedKey == freshKey) return "none"
        // With limit 3, any further '|' inside streams stays in the last part.
        val c = cachedKey.split("|", limit = 3)
        val f = freshKey.split("|", limit = 3)
        if (c.size < 3 || f.size < 3) return "shape"
        if (c[0] != f[0]) return "owner"
        // The middle part also holds anchor and detail, so a change to either one is reported as
        // "hr".
        if (c[1] != f[1]) return "hr"
        // With no "rrAlias5=" in either key, both sides are empty and the result falls through to
        // "streams".
        val cStreams = c[2].substringAfter("rrAlias5=", "")
        val fStreams = f[2].substringAfter("rrAlias5=", "")
        if (cStreams != fStreams) return "rrAlias5"
        return "streams" // streams part differs outside the rrAlias5 value
    }
}
