package com.ixledor.ui

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The type scale. Styles carry size, weight and spacing only; call sites pick the color from
 * [Palette]. The `*Number` styles use tabular figures so changing digits don't shift.
 */
object NoopType {
    private const val TABULAR = "tnum"

    val title1 = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold)
    val title2 = TextStyle(fontSize = 22.sp, lineHeight = 28.sp, fontWeight = FontWeight.SemiBold)
    val headline = TextStyle(fontSize = 17.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold)
    val body = TextStyle(fontSize = 16.sp, lineHeight = 22.sp)
    val subhead = TextStyle(fontSize = 15.sp, lineHeight = 20.sp)
    val footnote = TextStyle(fontSize = 13.sp, lineHeight = 18.sp)
    val caption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    val caption2 = TextStyle(fontSize = 11.sp, lineHeight = 13.sp)
    val overline = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
    val cta = TextStyle(fontSize = 16.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold)
    val bodyNumber = body.copy(fontFeatureSettings = TABULAR)
    val captionNumber = caption.copy(fontWeight = FontWeight.Medium, fontFeatureSettings = TABULAR)
    val chartValue = TextStyle(fontSize = 34.sp, lineHeight = 38.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TABULAR)

    /** A large display line at [size] sp. */
    fun display(size: Float): TextStyle =
        TextStyle(fontSize = size.sp, lineHeight = (size * 1.15f).sp, fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp)

    /** A numeric readout at [size] sp with tabular figures. */
    fun number(size: Float, weight: FontWeight = FontWeight.SemiBold): TextStyle =
        TextStyle(fontSize = size.sp, lineHeight = (size * 1.15f).sp, fontWeight = weight, fontFeatureSettings = TABULAR)

    /** Monospaced text at [size] sp, for tokens, URLs and raw values. */
    fun mono(size: Float): TextStyle = TextStyle(fontSize = size.sp, lineHeight = (size * 1.35f).sp, fontFamily = FontFamily.Monospace)
}
