/*
 * Renders a map entry as key, colon, value, so ("hr", 3) gives "hr:3".
 */
package com.ixledor.analytics

internal object MissByFieldFormat : Function1<Map.Entry<String, Int>, CharSequence> { override fun invoke(e: Map.Entry<String, Int>): CharSequence = "${e.key}:${e.value}" }
