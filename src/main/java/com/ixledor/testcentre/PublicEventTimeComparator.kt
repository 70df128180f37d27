/*
 * Orders JSON events by at_ms ascending; a missing at_ms counts as 0.
 */
package com.ixledor.testcentre

import org.json.JSONObject

internal class PublicEventTimeComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int =
        compareValues(a.optLong("at_ms"), b.optLong("at_ms"))
}
