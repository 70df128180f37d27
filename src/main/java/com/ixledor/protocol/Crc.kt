package com.ixledor.protocol

/** The checksums of the strap framing, each over `data[from, to)`. */
object Crc {

    /** CRC-8 (polynomial 0x07, initial 0, unreflected, no final xor): the WHOOP 4 header check. */
    fun crc8(data: ByteArray, from: Int, to: Int): Int {
        var crc = 0
        for (i in from until to) {
            crc = crc xor (data[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 0x80 != 0) ((crc shl 1) xor 0x07) and 0xFF else (crc shl 1) and 0xFF }
        }
        return crc
    }

    /** CRC-16/MODBUS (reflected polynomial 0xA001, initial 0xFFFF): the WHOOP 5 header check. */
    fun crc16Modbus(data: ByteArray, from: Int, to: Int): Int {
        var crc = 0xFFFF
        for (i in from until to) {
            crc = crc xor (data[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }

    /** CRC-32 (the zip one): the four trailing bytes of every frame, over its body. */
    fun crc32(data: ByteArray, from: Int, to: Int): Long =
        java.util.zip.CRC32().apply { update(data, from, to - from) }.value
}
