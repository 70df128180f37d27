/*
 * Passes each Boolean switch change unchanged to the view model's buzz setter.
 */
package com.ixledor.ui

internal class SmartAlarmBuzzToggle(
    private val vm: com.ixledor.ui.AppViewModel,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        vm.setBuzzWhoop4Enabled(it)
    }
}
