/*
 * Renders one byte as two lowercase hex digits, so byte -1 gives ff.
 */
package com.ixledor.ui

internal object ByteHexFormatter : kotlin.jvm.functions.Function1<Byte, CharSequence> {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
