/*
 * Gives the frame value equality by comparing the body array's contents, since a data class
 * compares arrays by reference.
 */
package com.ixledor.oura

/** Secure-session frame: a sub-operation code and its body. */
data class OuraSecureFrame(
    val subop: Int,
    val subBody: IntArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OuraSecureFrame) return false
        return subop == other.subop && subBody.contentEquals(other.subBody)
    }

    /**
     * Hashes the array contents so that equal frames get equal hashes.
     */
    override fun hashCode(): Int = 31 * subop + subBody.contentHashCode()
}
