package com.ixledor.ui

import androidx.annotation.StringRes

/** Text kept off Android until composition: a string resource and its format arguments. */
sealed class DisplayText {
    data class Resource(@StringRes val id: Int, val args: List<Any> = emptyList()) : DisplayText()
}
