/*
 * A stateless singleton action whose invoke body is empty, so nothing happens.
 */
package com.ixledor.ui

private object SettingsScreenAction3 : (() -> Unit) {
    override fun invoke() {}
}
