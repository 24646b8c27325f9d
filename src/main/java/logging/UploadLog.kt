/*
 * Filters messages by one global verbosity setting and writes them through android.util.Log. Every
 * public method fixes its own level and Android priority, then hands off to write, which drops the
 * message or prints it with the source prefix and an optional stack trace.
 */
package logging

import android.util.Log

/**
 * Declaration order is the verbosity order that write compares against: with level INFO, a DEBUG
 * message is later than INFO and is dropped, while ERROR and WARN pass.
 */
enum class LogLevel { NONE, ERROR, WARN, INFO, DEBUG, TRACE }

/**
 * The SDK's log: a message is written through android.util.Log only when its level is within
 * [level]. The source, when given, prefixes the message; the category tells which part wrote it.
 */
object UploadLog {
    const val TAG = "Heap"

    /**
     * Volatile so a level set on one thread is seen by loggers on any other; debug and trace stay
     * silent until this is raised.
     */
    @Volatile var level = LogLevel.INFO

    fun log(message: String) = info(message)

    fun error(message: String, source: String? = null, cause: Throwable? = null, category: Int = 0) =
        write(LogLevel.ERROR, Log.ERROR, message, source, cause, category)

    fun warn(message: String, source: String? = null, cause: Throwable? = null, category: Int = 0) =
        write(LogLevel.WARN, Log.WARN, message, source, cause, category)

    fun warn(category: Int, message: String, cause: Throwable?) = warn(message, null, cause, category)

    fun info(message: String, source: String? = null, cause: Throwable? = null, category: Int = 0) =
        write(LogLevel.INFO, Log.INFO, message, source, cause, category)

    fun info(category: Int, message: String, cause: Throwable?) = info(message, null, cause, category)

    fun debug(message: String, source: String? = null, cause: Throwable? = null, category: Int = 0) =
        write(LogLevel.DEBUG, Log.DEBUG, message, source, cause, category)

    fun trace(message: String, source: String? = null, cause: Throwable? = null, category: Int = 0) =
        write(LogLevel.TRACE, Log.VERBOSE, message, source, cause, category)

    private fun write(at: LogLevel, priority: Int, message: String, source: String?, cause: Throwable?, category: Int) {
        // Setting level to NONE silences everything, because every real level comes after NONE.
        if (at == LogLevel.NONE || at > level) return
        val text = (if (source != null) "[$source] " else "") + message
        // The tag carries the category, so category 6 is logged under TAG followed by "/6"; a
        // cause's stack trace follows the message on a new line.
        Log.println(priority, "$TAG/$category", if (cause != null) text + "\n" + Log.getStackTraceString(cause) else text)
    }
}
