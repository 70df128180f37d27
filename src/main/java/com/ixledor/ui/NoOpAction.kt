/*
 * An action that changes nothing; syncWeightFromHealthConnect passes it to rev.mutate.
 */
package com.ixledor.ui

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
