package com.ixledor.ui

import androidx.compose.ui.unit.dp

/** Spacing, radius and size tokens shared by the screens. */
object Metrics {
    val space4 = 4.dp
    val space8 = 8.dp
    val space12 = 12.dp
    val space16 = 16.dp
    val space24 = 24.dp

    /** Gap between sibling items inside a card or row. */
    val gap = 12.dp
    /** Gap between the sections of a sheet or screen. */
    val sectionGap = 20.dp
    /** Vertical spacing between the rows of a settings column. */
    val screenRowSpacing = 16.dp
    /** Extra room above a selector that sits right under a hero. */
    val selectorTopUp = 8.dp

    val cardRadius = 20.dp
    val cardPadding = 16.dp
    val cornerSm = 10.dp

    val iconSmall = 20.dp
    val iconTiny = 14.dp

    val chartHeight = 180.dp
    /** The most a dialog's scrolling body may take before it scrolls. */
    val dialogScrollableMaxHeight = 420.dp
}
