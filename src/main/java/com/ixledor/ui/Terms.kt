/*
 * Holds the current terms version string together with the resource IDs for the terms content: six
 * points as heading and body pairs, and four attestation strings.
 */
package com.ixledor.ui

import com.ixledor.R

object Terms {
    /** Version string of the current terms. */
    const val CURRENT_VERSION: String = "3.0-healthyantra-dev"

    // Terms points as (heading, body) string resource pairs.
    val points: List<Pair<Int, Int>> = listOf(
        R.string.hy_terms_v3_point_0_head to R.string.hy_terms_v3_point_0_body,
        R.string.hy_terms_v3_point_1_head to R.string.hy_terms_v3_point_1_body,
        R.string.hy_terms_v3_point_2_head to R.string.hy_terms_v3_point_2_body,
        R.string.hy_terms_v3_point_3_head to R.string.hy_terms_v3_point_3_body,
        R.string.hy_terms_v3_point_4_head to R.string.hy_terms_v3_point_4_body,
        R.string.hy_terms_v3_point_5_head to R.string.hy_terms_v3_point_5_body,
    )

    /**
     * Attestation texts as single string resource IDs, kept apart from the heading and body point
     * pairs.
     */
    val attestations: List<Int> = listOf(
        R.string.hy_terms_v3_attest_0,
        R.string.hy_terms_v3_attest_1,
        R.string.hy_terms_v3_attest_2,
        R.string.hy_terms_v3_attest_3,
    )
}
