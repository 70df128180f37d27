package com.ixledor.ui

/**
 * Usable as a content-type lambda; it ignores its argument.
 */
internal object DevicesItemKey : (Any?) -> Nothing? {
    // No content type for any device item.
    override operator fun invoke(it: Any?): Nothing? = null
}
