package com.ixledor.ui

/**
 * A no-argument callback whose invoke does nothing and returns Unit.
 */
private object TodayEmptyAction13 : () -> Unit {
    override fun invoke() = Unit
}
