package com.ixledor.protocol

/** Signal-processing flag byte of an R17 record; bit 0 reports skin contact. */
data class EcgLabradorFlags(val raw: Int) {
    val presence: Boolean get() = raw and 0x01 != 0
}
