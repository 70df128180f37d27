package com.ixledor.oura

/** One command for the ring: a [name] for logs and the outer-frame [bytes] written to it. */
class OuraCommand(val name: String, val bytes: IntArray) {
    override fun toString(): String = name
}
