/*
 * Formats a map entry as "key=value", so key "x" with value 3 gives "x=3".
 */
package com.ixledor.ui

internal fun importCountsText(entry: MutableMap.MutableEntry<String, Int>) = "${entry.key}=${entry.value}"
