package com.ixledor.oura

/** The ring's answer to an authenticate request, by its status byte. */
enum class OuraAuthStatus(val code: Int) {
    SUCCESS(0),
    /** The proof didn't match the ring's installed key. */
    REJECTED(1),
    UNKNOWN(-1);

    companion object {
        fun fromCode(code: Int): OuraAuthStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
