/*
 * Holds one shortcut entry: a title resource id, an icon and a route string.
 */
package com.ixledor.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickAction(val titleRes: Int, val icon: ImageVector, val route: String)
