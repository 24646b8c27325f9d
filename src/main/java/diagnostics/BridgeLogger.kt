package diagnostics

import logging.UploadLog

/** Writes the bridge's warnings and errors to the SDK log under its own [category]. */
class BridgeLogger(val category: Int) {
    fun warn(message: String, cause: Throwable? = null) = UploadLog.warn(message, null, cause, category)

    fun error(message: String, cause: Throwable?) = UploadLog.error(message, null, cause, category)
}
