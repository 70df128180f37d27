package com.ixledor.protocol

/** Bit mask of the seconds of an R17 record whose trace could not be read. */
data class EcgUnreadableMask(val raw: Int)
