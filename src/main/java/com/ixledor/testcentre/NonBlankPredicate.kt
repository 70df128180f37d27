/*
 * Returns true only when the string has a non-whitespace character.
 */
package com.ixledor.testcentre

private object NonBlankPredicate : (String) -> Boolean {
    override fun invoke(p0: String): Boolean = !p0.isBlank()
}
