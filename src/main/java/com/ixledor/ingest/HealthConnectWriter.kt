package com.ixledor.ingest

import java.util.concurrent.CancellationException

/**
 * Classe une exception d'écriture Health Connect : `SecurityException` donne
 * `PERMISSION_DENIED`, toute autre `REMOTE_ERROR`. CancellationException est relancée,
 * jamais absorbée.
 */
internal fun Throwable.writebackCategory(): WritebackFailure = when (this) {
    is CancellationException -> throw this
    is SecurityException -> WritebackFailure.PERMISSION_DENIED
    else -> WritebackFailure.REMOTE_ERROR
}
