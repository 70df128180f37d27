package com.ixledor.oura

/** Inputs to the ring connection state machine. Each one is a typed fact about the ring's reply. */
public sealed class OuraTransition {
    /** Ring replied with an authentication nonce. */
    public data class NonceReceived(
        public val nonce: IntArray,
    ) : OuraTransition() {

        /**
         * Compares nonce contents, because a data class would compare IntArray by identity.
         */
        override fun equals(other: Any?): Boolean = this === other || (other is NonceReceived && nonce.contentEquals(other.nonce))

        /**
         * Hashes the contents so that equal nonces hash alike, matching equals.
         */
        override fun hashCode(): Int = nonce.contentHashCode()
    }

    /** Authentication finished with the given status. */
    public data class AuthCompleted(
        public val status: OuraAuthStatus,
    ) : OuraTransition()

    /** Ring acknowledged the enable request. */
    public object EnableAckReceived : OuraTransition()

    /** The phone asks the ring to send its history from [cursor]. */
    public data class StartHistoryFetch(
        public val cursor: Long,
    ) : OuraTransition()

    /** Ring signals it's ready to talk. */
    public object Ready : OuraTransition()

    /** History fetch advanced to a new [cursor]; [moreData] tells whether more remains. */
    public data class HistoryCursorAdvanced(
        public val cursor: Long,
        public val moreData: Boolean,
    ) : OuraTransition()
}
