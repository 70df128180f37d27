/*
 * Encodes an Int as its decimal text through toString, as a function object.
 */
package com.ixledor.data

internal object WhoopRepositoryEncodeInt : (Int) -> CharSequence {
    override fun invoke(value: Int): CharSequence = value.toString()
}
