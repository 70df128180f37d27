/*
 * Exposes WhoopRepository.encodeDouble as a single function object of type (Double) ->
 * CharSequence.
 */
package com.ixledor.data

internal object WhoopRepositoryEncodeDouble : (Double) -> CharSequence {
    override fun invoke(value: Double): CharSequence = WhoopRepository.encodeDouble(value)
}
