/*
 * Parses one line as a JSON object, turning any parse failure into null.
 */
package com.ixledor.testcentre

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

private class ParseJsonLine(
    private val scope: CoroutineScope,
) : (String) -> JSONObject? {
    override fun invoke(line: String): JSONObject? = runCatching {
        JSONObject(line)
    }.getOrNull()
}
