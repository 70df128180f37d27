/*
 * Rewrites rows of kind marker whose marker_id equals marker.id; other rows pass through
 * unchanged.
 */
package com.ixledor.testcentre

import org.json.JSONObject

internal class UpdateMarkerRows(
    private val marker: GroundTruthCollector.Marker,
    private val session: GroundTruthCollector.SessionSummary,
    private val end: Long,
) : (List<JSONObject>) -> List<JSONObject> {
    override fun invoke(rows: List<JSONObject>): List<JSONObject> {
        return rows.map { row ->
            if (row.optString("kind") != "marker" || row.optString("marker_id") != marker.id) {
                return@map row
            }
            // Edits a copy parsed from the row text, leaving the input untouched.
            JSONObject(row.toString()).apply {
                // Clamps into the session: start 1000, end 5000, atMs 7000 gives 5000.
                put("at_ms", marker.atMs.coerceIn(session.startedAtMs, end))
                put("marker_type", marker.type.take(40))
                put("text", marker.text.take(500))
            }
        }
    }
}
