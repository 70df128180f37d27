/*
 * Maps a JSON row to its compact JSON text via toString().
 */
package com.ixledor.testcentre

import org.json.JSONObject

internal object RowContentText : (JSONObject) -> CharSequence {
    override fun invoke(it: JSONObject): CharSequence = it.toString()
}
