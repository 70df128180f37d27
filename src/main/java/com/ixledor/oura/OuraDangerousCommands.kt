package com.ixledor.oura

/**
 * FW destructive / key-mutating ops. Assemble the command bytes; the app must gate every call behind
 * explicit confirmation.
 */
object OuraDangerousCommands {
    /** RingSoftReset(TAG=0x0e): [len=1, val]; 0xff triggers a soft reset. */
    fun softReset(): OuraCommand = OuraCommand("DANGEROUS_soft_reset", intArrayOf(0x0e, 1, 0xff))

    /** FactoryReset(TAG=0x1a): confirm byte 0. */
    fun factoryReset(): OuraCommand = OuraCommand("DANGEROUS_factory_reset", intArrayOf(0x1a, 0))

    /** Overwrite the auth key with the supplied value. */
    @Throws(OuraAuthException::class)
    fun installKey(key: IntArray): OuraCommand =
        OuraCommand("DANGEROUS_install_key", OuraAuth.installKeyCommand(key))

    /** DfuStart(TAG=0x2b): [len, body] — begins firmware DFU of the ring. */
    fun dfuStart(body: IntArray): OuraCommand =
        OuraCommand("DANGEROUS_dfu_start", intArrayOf(0x2b, body.size and 0xff) + body)

    /** DfuBulk(TAG=0x2c): [len, body] — streams a DFU firmware chunk. */
    fun dfuBulk(body: IntArray): OuraCommand =
        OuraCommand("DANGEROUS_dfu_bulk", intArrayOf(0x2c, body.size and 0xff) + body)
}
