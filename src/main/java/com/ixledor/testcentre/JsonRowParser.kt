/*
 * Parses one string into a JSONObject; malformed text throws.
 */
package com.ixledor.testcentre

import org.json.JSONObject

internal object JsonRowParser : (String) -> JSONObject {
    override fun invoke(p0: String): JSONObject = JSONObject(p0)
}
