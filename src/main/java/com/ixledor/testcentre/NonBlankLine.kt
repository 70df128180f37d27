package com.ixledor.testcentre

private object NonBlankLine : (String) -> Boolean {
    /**
     * Rejects empty lines and lines made only of whitespace.
     */
    override fun invoke(it: String): Boolean = !it.isBlank()
}
