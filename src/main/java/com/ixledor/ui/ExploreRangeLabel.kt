package com.ixledor.ui

// Label shown for each range option.
internal object ExploreRangeLabel : (ExploreRange) -> String {
    /**
     * The option text is the range's label, unchanged.
     */
    override fun invoke(it: ExploreRange): String = it.label
}
