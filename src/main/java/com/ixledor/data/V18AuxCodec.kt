package com.ixledor.data

/**
 * Pack / unpack the aux payload bytes of a [V18AuxRow].
 *
 * Layout (version 2):
 * ```
 *   [version:1][bitmask:4 LE][present slot values LE...]
 * ```
 * Bit [V18AuxSlot.index] of the bitmask marks a slot as present. Present
 * slots follow in ascending [V18AuxSlot.index] order, each written in full
 * at [V18AuxSlot.width] bytes, little-endian. An absent slot contributes
 * no bytes, so "absent" stays distinguishable from an explicit zero.
 *
 * A row with no present slots packs to an empty array. Input that is too
 * short for the header or carries another version byte unpacks to a row
 * holding only the timestamp.
 *
 * Values are held as [Long] so unsigned 32-bit slots keep their sign.
 */
object V18AuxCodec {

    const val FORMAT_VERSION: Int = 2

    /** Header: 1-byte version + 4-byte LE presence bitmask. */
    const val HEADER_BYTES: Int = 5

    /**
     * Pack and unpack both walk this ascending order, so body bytes line up with bitmask bits.
     */
    private val SLOTS: List<V18AuxSlot> = V18AuxSlot.entries.sortedBy { it.index }

    fun pack(row: V18AuxRow): ByteArray {
        val values = row.slotValues
        var bitmap = 0
        val body = ArrayList<Byte>(32)
        for (slot in SLOTS) {
            // A missing or null entry counts as absent.
            val v = values.getOrNull(slot.index) ?: continue
            bitmap = bitmap or (1 shl slot.index)
            for (b in 0 until slot.width) {
                // Only the low width bytes are written; higher bits of the value are dropped.
                body.add(((v ushr (b * 8)) and 0xFFL).toByte())
            }
        }
        if (bitmap == 0) return ByteArray(0)
        val out = ByteArray(HEADER_BYTES + body.size)
        out[0] = FORMAT_VERSION.toByte()
        for (b in 0 until 4) {
            out[1 + b] = ((bitmap ushr (b * 8)) and 0xFF).toByte()
        }
        for (i in body.indices) {
            out[HEADER_BYTES + i] = body[i]
        }
        return out
    }

    fun unpack(data: ByteArray, ts: Long): V18AuxRow {
        if (data.size < HEADER_BYTES) return V18AuxRow(ts)
        val version = data[0].toInt() and 0xFF
        return when (version) {
            FORMAT_VERSION -> unpackV2(data, ts)
            else -> V18AuxRow(ts) // unknown format — not decoded
        }
    }

    private fun unpackV2(data: ByteArray, ts: Long): V18AuxRow {
        var bitmap = 0
        for (b in 0 until 4) {
            bitmap = bitmap or ((data[1 + b].toInt() and 0xFF) shl (b * 8))
        }
        val values = arrayOfNulls<Long>(SLOTS.size)
        var pos = HEADER_BYTES
        for (slot in SLOTS) {
            if (bitmap and (1 shl slot.index) == 0) continue
            // When the bitmap claims more bytes than remain, decoding stops here: earlier slots
            // keep their values, this and later ones stay absent.
            if (pos + slot.width > data.size) {
                // Malformed: bitmap claims a slot the payload can't
                // hold. Keep what decoded so far rather than throwing.
                return V18AuxRow.fromSlotValues(ts, values.toList())
            }
            var v = 0L
            for (b in 0 until slot.width) {
                // Masking each byte with 0xFF stops sign extension, so a 4-byte slot decodes
                // unsigned: FF FF FF FF gives 4294967295, not -1.
                v = v or ((data[pos + b].toLong() and 0xFFL) shl (b * 8))
            }
            values[slot.index] = v
            pos += slot.width
        }
        return V18AuxRow.fromSlotValues(ts, values.toList())
    }
}
