package com.ixledor.ble

import android.content.Context

/** Loads the per-install key from [OuraInstallKeyStore]. */
class OuraKeyLoader(
    private val ctx: Context,
    private val id: String,
) : () -> IntArray? {
    /**
     * Nothing is cached here; every call reads the store again.
     */
    override fun invoke(): IntArray? = OuraInstallKeyStore.load(ctx, id)
}
