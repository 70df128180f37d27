package com.ixledor.oura

/** Trust tier of a decoded record. */
public enum class TrustTier {
    /**
     * Declaration order sets ordinal and compareTo results, so reordering changes both.
     */
    TIER_A,
    TIER_B,
}
