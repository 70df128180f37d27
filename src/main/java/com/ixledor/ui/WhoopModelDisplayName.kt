package com.ixledor.ui

import com.ixledor.ble.WhoopModel

/** Display label for a hardware generation. */
internal object WhoopModelDisplayName : (WhoopModel) -> String {
    /**
     * The label comes from the model itself, so new generations need no change here.
     */
    override fun invoke(model: WhoopModel): String = model.displayName
}
