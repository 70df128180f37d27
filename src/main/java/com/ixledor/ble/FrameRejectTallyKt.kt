@file:JvmName("FrameRejectTallyKt")

package com.ixledor.ble

import com.ixledor.protocol.ParsedFrame

/** The `typeName` carried by a frame that could not be parsed. */
const val UNPARSABLE_TYPE_NAME: String = "INVALID/FRAGMENT"

/** True unless the frame's `typeName` is [UNPARSABLE_TYPE_NAME]. */
val ParsedFrame.isParsable: Boolean
    get() = this.typeName != UNPARSABLE_TYPE_NAME

/** True when the frame was rejected ([ParsedFrame.ok] is false) although its CRC check passed. */
val ParsedFrame.payloadCrcOkButEnvelopeRejected: Boolean
    get() = !ok && crcOk == true
