/*
 * Rejects empty strings and strings made only of whitespace.
 */
package com.ixledor.testcentre

private object NonBlankText : (String) -> Boolean {
    override fun invoke(it: String): Boolean = !it.isBlank()
}
