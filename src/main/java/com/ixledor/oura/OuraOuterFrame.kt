package com.ixledor.oura

/** One outer TLV of a notification: its [op] and the [body] after the length byte. */
data class OuraOuterFrame(val op: Int, val body: IntArray)
