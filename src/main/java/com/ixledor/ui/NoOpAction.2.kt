/*
 * Returns Unit and does nothing, for use where a no-argument callback is required.
 */
package com.ixledor.ui

private fun NoOpAction() = Unit
