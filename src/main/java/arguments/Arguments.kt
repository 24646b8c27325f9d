package arguments

import app.state.DispatchTask
import components.ResultBox
import diagnostics.BridgeLogger
import events.Pageview
import heap.bridge.InvalidBridgeArgument
import io.heap.core.SourceInfo
import java.util.Date
import logging.LogLevel
import storage.Store

// Readers of the bridge's loosely typed params: an absent or null value gives the default, a value
// of the wrong type logs [message] as a warning and throws InvalidBridgeArgument.

private fun invalid(logger: BridgeLogger, message: String): Nothing {
    logger.warn(message)
    throw InvalidBridgeArgument()
}

fun Map<String, Any?>.readString(key: String, message: String, logger: BridgeLogger): String? =
    this[key]?.let { it as? String ?: invalid(logger, message) }

fun Map<String, Any?>.readRequiredString(key: String, message: String, logger: BridgeLogger): String =
    readString(key, message, logger) ?: invalid(logger, message)

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.readMap(key: String, message: String, logger: BridgeLogger): Map<String, Any?> =
    this[key]?.let { it as? Map<String, Any?> ?: invalid(logger, message) } ?: emptyMap()

/** A Boolean option, or false: absent gives false, and so does a wrong type, after a warning. */
fun Map<String, Any?>.readPrimitiveBooleanOr(logger: BridgeLogger, key: String): Boolean =
    when (val value = this[key]) {
        null -> false
        is Boolean -> value
        else -> false.also {
            logger.warn("HeapBridgeSupport received option $key of incompatible type" +
                " ${value::class.java.simpleName}. It will be ignored.")
        }
    }

/** "javascriptEpochTimestamp", milliseconds since the Unix epoch; absent gives now. */
fun Map<String, Any?>.readDate(label: String, logger: BridgeLogger): Date =
    when (val value = this["javascriptEpochTimestamp"]) {
        null -> Date()
        is Number -> Date(value.toLong())
        else -> invalid(logger, "HeapBridgeSupport.$label received an invalid timestamp and will not" +
            " complete the bridged method call.")
    }

/** "sourceLibrary", the cross-platform library making the call: name, version, platform, properties. */
fun Map<String, Any?>.readTrack(label: String, logger: BridgeLogger): SourceInfo? {
    val message = "HeapBridgeSupport.$label received an invalid source library and will not" +
        " complete the bridged method call."
    if (this["sourceLibrary"] == null) return null
    val library = readMap("sourceLibrary", message, logger)
    return SourceInfo(
        library.readRequiredString("name", message, logger),
        library.readRequiredString("version", message, logger),
        library.readRequiredString("platform", message, logger),
        library.readMap("properties", message, logger),
    )
}

/** The stored pageview under "pageviewKey"; an absent or unknown key gives null. */
fun Map<String, Any?>.readPageview(label: String, store: ResultBox, logger: BridgeLogger): Pageview? =
    readString("pageviewKey", "HeapBridgeSupport.$label received an invalid pageview key and will" +
        " not complete the bridged method call.", logger)
        ?.let { (store.store as Store).execute(DispatchTask(2, store, it)) as Pageview? }

/** "logLevel" by its lowercase name ("none" ... "trace"); absent gives INFO. */
fun Map<String, Any?>.readLogLevel(logger: BridgeLogger): LogLevel {
    val message = "HeapBridgeSupport received an invalid log level and will not complete the" +
        " bridged method call."
    val name = readString("logLevel", message, logger) ?: return LogLevel.INFO
    return LogLevel.entries.firstOrNull { it.name.lowercase() == name } ?: invalid(logger, message)
}
