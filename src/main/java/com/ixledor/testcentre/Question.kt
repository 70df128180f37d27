/*
 * One question with id, prompt, answer kind and optional choice labels, defaulting empty.
 */
package com.ixledor.testcentre

data class Question(
    val id: String,
    val prompt: String,
    val kind: Kind,
    /** Option labels for [Kind.CHOICE]. */
    val choices: List<String> = emptyList(),
) {
    enum class Kind { YES_NO, TEXT, TIME, CHOICE }
}
