package com.ixledor.ai

// Supplies the fixed strap id used as the active strap.
internal object DefaultStrapId : () -> String {
    /**
     * Every call returns the same id, so all strap lookups share one strap.
     */
    override fun invoke(): String = "my-whoop"
}
