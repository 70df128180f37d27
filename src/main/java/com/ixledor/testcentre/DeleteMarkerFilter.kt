/*
 * Drops marker rows with a given id from a JSON row list.
 */
package com.ixledor.testcentre

import org.json.JSONObject

internal class DeleteMarkerFilter(
    private val markerId: String,
) : (List<JSONObject>) -> List<JSONObject> {
    override fun invoke(rows: List<JSONObject>): List<JSONObject> {
        // Every other row is kept, in its original order.
        return rows.filterNot { row ->
            row.optString("kind") == "marker" && row.optString("marker_id") == markerId
        }
    }
}
