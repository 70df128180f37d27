/*
 * Predicate true for strings with at least one non-whitespace character.
 */
package com.ixledor.testcentre

internal object NonBlankLine : (String) -> Boolean {
    override fun invoke(it: String): Boolean = !it.isBlank()
}
