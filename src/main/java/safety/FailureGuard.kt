package safety

import logging.UploadLog
import java.util.concurrent.atomic.AtomicBoolean

/** Trips once a fatal error escapes background work; the uploader stops instead of running again. */
object FailureGuard {
    val tripped = AtomicBoolean(false)

    fun handleFatal(t: Throwable) {
        tripped.set(true)
        UploadLog.error("A fatal error occurred and Heap has stopped its work.", null, t)
    }
}
