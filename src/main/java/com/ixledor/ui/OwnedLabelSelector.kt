package com.ixledor.ui

// Picks the label for the owned-only toggle state.
internal class OwnedLabelSelector(
    private val ownedLabel: String,
    private val allLabel: String,
) : (Boolean) -> String {
    /**
     * True picks ownedLabel and false picks allLabel; both are fixed at construction.
     */
    override fun invoke(ownedOnly: Boolean): String = if (ownedOnly) ownedLabel else allLabel
}
