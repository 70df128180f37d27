package com.ixledor.testcentre

/** Which test modes the test centre lists. */
object TestCentreLayout {
    /** Every mode applies to both strap generations, so all are listed in declaration order. */
    fun visibleModes(is5MG: Boolean): List<TestMode> = TestMode.entries
}
