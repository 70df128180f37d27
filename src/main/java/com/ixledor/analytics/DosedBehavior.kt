package com.ixledor.analytics

/**
 * The closed set of behaviors modeled dose→response.
 */
enum class DosedBehavior(val raw: String) {
    /**
     * A new constant needs a branch in defaultOutcome, whose when must be exhaustive.
     */
    ALCOHOL("alcohol"),
    CAFFEINE("caffeine"),
}
