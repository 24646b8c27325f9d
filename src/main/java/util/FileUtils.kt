package util

import concurrent.QueuedTask
import java.io.Closeable
import java.util.logging.Logger

object FileUtils {
    /** Closes after use; a failure while closing is added to cause instead of replacing it. */
    fun closeFinally(closeable: Closeable, cause: Throwable?) {
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (e: Throwable) {
                cause.addSuppressed(e)
            }
        }
    }

    fun logTask(logger: Logger, task: QueuedTask, definition: String, message: String) =
        logger.fine("$definition $message: ${task.name}")

    fun formatDuration(nanos: Long) = "${nanos / 1_000} µs"
}
