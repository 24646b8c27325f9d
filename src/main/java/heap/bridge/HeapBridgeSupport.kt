/*
 * Routes named method calls that arrive across a runtime bridge to the Heap SDK, and reports a few
 * lifecycle events back through a delegate hook. dispatchMethod is the single entry point: it
 * picks a branch by method name, reads and checks each argument from the parameter map with the
 * arguments helpers, then calls the matching Heap function and returns its value, null, or for
 * trackPageview a result map. Rejected input is logged through logger and ends the call with
 * InvalidBridgeArgument, and an unrecognised name ends it with UnknownBridgeMethod. The
 * pageviewStore object is shared by the pageview readers, trackPageview's key bookkeeping and
 * reissuePageview. The suspending on* hooks and reissuePageview go through callDelegate and catch
 * any Throwable, so their failures are logged rather than passed to the caller.
 */
package heap.bridge

import android.content.Context
import app.state.DispatchTask
import arguments.readDate
import arguments.readLogLevel
import arguments.readMap
import arguments.readPageview
import arguments.readPrimitiveBooleanOr
import arguments.readRequiredString
import arguments.readString
import arguments.readTrack
import diagnostics.BridgeLogger
import events.Pageview
import events.PageviewProperties
import interactions.InteractionNode
import interactions.InteractionType
import io.heap.core.Heap
import io.heap.core.Options
import io.heap.core.api.plugin.contract.RuntimeBridge
import java.net.URI
import java.util.Date
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.suspendCoroutine
import logging.LogLevel
import logging.UploadLog
import lookups.Lookup
import components.ResultBox

/**
 * Holds the Android context that the startRecording branch passes to Heap.startRecording; no other
 * member reads it.
 */
internal class HeapBridgeSupport(
    val context: Context,
) : RuntimeBridge {
    /**
     * Gets the warning written before each InvalidBridgeArgument or UnknownBridgeMethod throw, is
     * handed to every arguments reader, and records errors caught in the lifecycle hooks and
     * reissuePageview.
     */
    internal val logger = BridgeLogger(7)

    /**
     * Passed to readPageview in track, trackInteraction and trackPageview; its store also executes
     * the DispatchTask and Lookup objects that handle pageview keys in trackPageview and
     * reissuePageview.
     */
    internal val pageviewStore = ResultBox(4)

    private val lock = ReentrantLock(true)

    private val delegates = LinkedHashMap<String, Any?>()

    /**
     * Each branch either returns a Heap value directly, returns null after a Heap action, or, for
     * trackPageview, returns a map. Within a branch all arguments are read before the Heap call,
     * so a rejected argument throws before anything is recorded. Unchecked casts are suppressed
     * because the bridge delivers untyped maps and lists that are cast to Map<String, Any?> and
     * List<String> here.
     */
    @Suppress("UNCHECKED_CAST")
    fun dispatchMethod(
        method: String,
        params: LinkedHashMap<String, Any?>,
    ): Any? {
        // This name is held in a local so its branch label and the "$logMethod" in its log text use
        // the same string.
        val logMethod = "heapLogger_log"
        // Getter branches pass Heap's values through unchanged; attachRuntimeBridge and
        // attachLogChannel return false and do nothing else.
        return when (method) {
            "attachRuntimeBridge" -> false
            "attachLogChannel" -> false
            "environmentId" -> Heap.getEnvironmentId()
            "userId" -> Heap.getUserId()
            "sessionId" -> Heap.getSessionId()
            "fetchSessionId" -> Heap.fetchSessionId()
            "startRecording" -> {
                // environmentId is read before the options, and the text passed here is the
                // warning readRequiredString is given for an unusable value.
                val environmentId = params.readRequiredString(
                    "environmentId",
                    "HeapBridgeSupport.startRecording received an invalid" +
                        " environmentId and will not complete the bridged" +
                        " method call.",
                    logger,
                )
                // This default Options() is what Heap receives when the options key is missing or
                // null; a map replaces it below, and any other type is rejected further down.
                var options = Options()
                when (val optionsParam = params["options"]) {
                    is Map<*, *> -> {
                        // The cast only changes the static type so string keys can be looked up;
                        // it checks nothing, and entries with other key types are simply never
                        // read.
                        optionsParam as Map<String, Any?>
                        var baseUrl = Options.a()
                        val baseUrlParam = optionsParam["baseUrl"]
                        if (baseUrlParam != null) {
                            // A URI is used as is; a String goes through the URI constructor, and
                            // any Exception it throws is logged and leaves the starting value; any
                            // other type is logged with its class name, so 42 is reported as
                            // Integer, and ignored.
                            when (baseUrlParam) {
                                is URI -> baseUrl = baseUrlParam
                                is String -> try {
                                    baseUrl = URI(baseUrlParam)
                                } catch (error: Exception) {
                                    logger.warn("HeapBridgeSupport.startRecording" +
                                        " received option baseUrl which could not be" +
                                        " converted to a URI. It will be ignored.",
                                        cause = error,
                                    )
                                }
                                else -> logger.warn("HeapBridgeSupport.startRecording" +
                                    " received option baseUrl of incompatible type" +
                                    " ${baseUrlParam::class.java.simpleName}. It will" +
                                    " be ignored.",
                                )
                            }
                        }

                        // Defaults to 15.0 when absent; an Int is widened, so 30 becomes 30.0,
                        // while a Long, Float or String is logged and leaves 15.0 because only
                        // Double and Int are matched.
                        var uploadInterval = 15.0
                        val uploadIntervalParam = optionsParam["uploadInterval"]
                        if (uploadIntervalParam != null) {
                            when (uploadIntervalParam) {
                                is Double -> uploadInterval = uploadIntervalParam
                                is Int -> uploadInterval = uploadIntervalParam.toDouble()
                                else -> logger.warn("HeapBridgeSupport.startRecording" +
                                    " received option uploadInterval of incompatible type" +
                                    " ${uploadIntervalParam::class.java.simpleName}. It will be" +
                                    " ignored.",
                                )
                            }
                        }

                        // Each flag comes from its own key, and the keys differ from the local
                        // names: captureAdvertiserId feeds captureAdvertisingId and
                        // disableInteractionTextCapture feeds disableInteractionCapture.
                        val captureAdvertisingId =
                            optionsParam.readPrimitiveBooleanOr(logger, "captureAdvertiserId")
                        val disableInteractionCapture =
                            optionsParam.readPrimitiveBooleanOr(logger, "disableInteractionTextCapture")
                        val startSessionImmediately =
                            optionsParam.readPrimitiveBooleanOr(logger, "startSessionImmediately")
                        val disableAccessibilityLabelCapture =
                            optionsParam.readPrimitiveBooleanOr(
                                logger,
                                "disableInteractionAccessibilityLabelCapture",
                            )
                        val captureVendorId =
                            optionsParam.readPrimitiveBooleanOr(logger, "captureVendorId")
                        // Defaults to 1 and is read from messageBatchMessageLimit; any Number is
                        // accepted and converted with toInt, so 2.9 becomes 2, and a Long such as
                        // 4294967297 keeps only its low 32 bits and becomes 1.
                        @Suppress("MagicNumber")
                        var eventDispatchLimit: Int = 1
                        val eventDispatchLimitParam = optionsParam["messageBatchMessageLimit"]
                        if (eventDispatchLimitParam != null) {
                            when (eventDispatchLimitParam) {
                                is Number -> eventDispatchLimit = eventDispatchLimitParam.toInt()
                                else -> logger.warn("HeapBridgeSupport.startRecording" +
                                    " received option messageBatchMessageLimit of" +
                                    " incompatible type" +
                                    " ${eventDispatchLimitParam::class.java.simpleName}. It will" +
                                    " be ignored.",
                                )
                            }
                        }

                        val clearEventPropertiesOnNewUser =
                            optionsParam.readPrimitiveBooleanOr(logger, "clearEventPropertiesOnNewUser")
                        val disablePageviewAutocapture =
                            optionsParam.readPrimitiveBooleanOr(logger, "disablePageviewAutocapture")
                        val resumePreviousSession =
                            optionsParam.readPrimitiveBooleanOr(logger, "resumePreviousSession")
                        // The arguments are positional, so their order must match the Options
                        // constructor exactly; swapping two of the Boolean flags would still
                        // compile but change which setting each value controls.
                        options = Options(
                            baseUrl,
                            uploadInterval,
                            captureAdvertisingId,
                            disableInteractionCapture,
                            startSessionImmediately,
                            disableAccessibilityLabelCapture,
                            captureVendorId,
                            eventDispatchLimit,
                            clearEventPropertiesOnNewUser,
                            disablePageviewAutocapture,
                            resumePreviousSession,
                        )
                    }
                    else -> if (optionsParam != null) {
                        // Only a non-null value that is not a map gets here, such as a string or a
                        // list; a null or missing options key keeps the default Options.
                        logger.warn("HeapBridgeSupport.startRecording received an invalid" +
                            " options parameter.",
                        )
                        throw InvalidBridgeArgument()
                    }
                }
                // This is reached only after every option has been read, so a rejected options
                // parameter prevents recording from starting; the branch then returns null.
                Heap.startRecording(
                    context,
                    environmentId,
                    options,
                )
                null
            }
            "stopRecording" -> {
                // A missing or null deleteUser means false; any non-Boolean value, such as the
                // string "true", throws InvalidBridgeArgument, and in this branch no warning is
                // logged first.
                val deleteUser = when (val deleteUserParam = params["deleteUser"]) {
                    is Boolean -> deleteUserParam
                    else -> if (deleteUserParam == null) {
                        false
                    } else {
                        throw InvalidBridgeArgument()
                    }
                }
                Heap.stopRecording(deleteUser)
                null
            }
            "identity" -> Heap.getIdentity()
            "identify" -> {
                val identity = params.readRequiredString(
                    "identity",
                    "HeapBridgeSupport.identify received an invalid identity and will" +
                        " not complete the bridged method call.",
                    logger,
                )
                Heap.identify(identity)
                null
            }
            "resetIdentity" -> {
                // resetIdentity reads no parameters, so any that are passed are ignored.
                Heap.resetIdentity()
                null
            }
            "addUserProperties" -> {
                val properties = params.readMap(
                    "properties",
                    "HeapBridgeSupport.addUserProperties received invalid" +
                        " properties and will not complete the bridged method call.",
                    logger,
                )

                // The map from readMap is passed to Heap unchanged; addEventProperties below
                // follows the same pattern.
                Heap.addUserProperties(properties)
                null
            }
            "addEventProperties" -> {
                val properties = params.readMap(
                    "properties",
                    "HeapBridgeSupport.addEventProperties received invalid" +
                        " properties and will not complete the bridged method call.",
                    logger,
                )

                Heap.addEventProperties(properties)
                null
            }
            "removeEventProperty" -> {
                val name = params.readRequiredString(
                    "name",
                    "HeapBridgeSupport.removeEventProperty received an invalid property" +
                        " name and will not complete the bridged method call.",
                    logger,
                )
                Heap.removeEventProperty(name)
                null
            }
            "clearEventProperties" -> {
                // No parameters are read here either, so any that are passed are ignored.
                Heap.clearEventProperties()
                null
            }
            "track" -> {
                // event and properties are read first; the timestamp, track and pageview readers
                // run while Heap.track's arguments are evaluated, still before Heap.track itself,
                // and each gets the label "track".
                val event = params.readRequiredString(
                    "event",
                    "HeapBridgeSupport.track received an invalid event name will not" +
                        " complete the bridged method call.",
                    logger,
                )
                val properties = params.readMap(
                    "properties",
                    "HeapBridgeSupport.track received invalid properties and will" +
                        " not complete the bridged method call.",
                    logger,
                )

                Heap.track(
                    event = event,
                    properties = properties,
                    timestamp = params.readDate("track", logger),
                    track = params.readTrack("track", logger),
                    pageview = params.readPageview("track", pageviewStore, logger),
                )
                null
            }
            "trackInteraction" -> {
                // interaction may be a String naming a built-in type or a map carrying a custom
                // name under "custom"; a missing or null value is rejected first.
                val interactionType = params["interaction"]
                if (interactionType == null) {
                    logger.warn(
                        "HeapBridgeSupport.trackInteraction received an event without an" +
                            " interaction type and will not complete the bridged method call.",
                    )
                    throw InvalidBridgeArgument()
                }
                // A built-in type keeps its enum value; a custom one only its name.
                val interaction: Pair<InteractionType?, String> = when (interactionType) {
                    is String -> when (interactionType) {
                        "touch" -> Pair(InteractionType.TOUCH, interactionType)
                        "click" -> Pair(InteractionType.CLICK, interactionType)
                        "submit" -> Pair(InteractionType.SUBMIT, interactionType)
                        "change" -> Pair(InteractionType.CHANGE, interactionType)
                        "unspecified" -> Pair(InteractionType.UNSPECIFIED, interactionType)
                        else ->  {
                            // Matching is case-sensitive, so "Click" or "tap" ends up here and is
                            // rejected.
                            logger.warn("HeapBridgeSupport.trackInteraction received an" +
                                " an unknown interaction type, $interactionType, and will" +
                                " not complete the bridged method call.",
                            )
                            throw InvalidBridgeArgument()
                        }
                    }
                    is Map<*, *> ->  (interactionType["custom"] as? String)
                        ?.let { Pair<InteractionType?, String>(null, it) }
                        ?: run {
                            // This is reached when the map has no "custom" entry or it is not a
                            // String; by contrast mapOf("custom" to "swipe") yields Pair(null,
                            // "swipe"), which later selects the String overload of
                            // Heap.trackInteraction.
                            logger.warn("HeapBridgeSupport.trackInteraction received an" +
                                " an invalid interaction type and will not complete the" +
                                " bridged method call.",
                            )
                            throw InvalidBridgeArgument()
                        }
                    else -> {
                        // Any other type, such as a number or a list, is rejected.
                        logger.warn("HeapBridgeSupport.trackInteraction received an an" +
                            " invalid interaction type and will not complete the" +
                            " bridged method call.",
                        )
                        throw InvalidBridgeArgument()
                    }
                }

                // nodes must be a non-empty List; an empty list, a missing key or a value that is
                // not a list all end the call here.
                val nodes = (params["nodes"] as? List<*>)
                    ?.takeIf { it.isNotEmpty() }
                    ?: run {
                        logger.warn("HeapBridgeSupport.trackInteraction received an event" +
                            " without a list of nodes and will not complete the bridged" +
                            " method call.",
                        )
                        throw InvalidBridgeArgument()
                    }

                // Nodes are converted in order, and a non-map node throws out of map, so a partly
                // converted list never reaches Heap.
                val interactionNodes = nodes.map { node ->
                    val props = when (node) {
                        is Map<*, *> -> node as Map<String, Any?>
                        else -> {
                            logger.warn(
                                "HeapBridgeSupport.trackInteraction received an invalid" +
                                    " list of nodes and will not complete the" +
                                    " bridged method call.",
                            )
                            throw InvalidBridgeArgument()
                        }
                    }
                    // nodeName is read as required; every other node field is read with
                    // readString, whose result may be null and is passed on as such.
                    val tagName = props.readRequiredString(
                        "nodeName",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )
                    // Text is trimmed and a blank result becomes null, so "  Buy now " becomes
                    // "Buy now" and "   " becomes null; nodeHtmlClass and accessibilityLabel are
                    // handled the same way.
                    val text = props.readString(
                        "nodeText",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )?.trim()?.takeIf { it.isNotEmpty() }

                    val classname = props.readString(
                        "nodeHtmlClass",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )?.trim()?.takeIf { it.isNotEmpty() }

                    // nodeId is kept exactly as read: it is not trimmed, and an empty string is
                    // passed on unchanged.
                    val elementId = props.readString(
                        "nodeId",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )

                    // href is not trimmed, but an empty string becomes null; " " stays " ".
                    val href = props.readString(
                        "href",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )?.takeIf { it.isNotEmpty() }

                    val accessibilityLabel = props.readString(
                        "accessibilityLabel",
                        "HeapBridgeSupport.trackInteraction received an invalid" +
                            " list of nodes and will not complete the bridged" +
                            " method call.",
                        logger,
                    )?.trim()?.takeIf { it.isNotEmpty() }

                    // referencingPropertyName is passed on with no trimming and no check for an
                    // empty string.
                    val referencingPropertyName = props.readString(
                        "referencingPropertyName",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    )

                    // Attribute values are turned into strings with toString, so 3 becomes "3" and
                    // true becomes "true"; a null value, if one is present, becomes "null".
                    val attributes = props.readMap(
                        "attributes",
                        "HeapBridgeSupport.trackInteraction received an invalid list" +
                            " of nodes and will not complete the bridged method" +
                            " call.",
                        logger,
                    ).mapValues { it.value.toString() }
                    // The arguments are positional; the attributes are copied into a new mutable
                    // map that this node holds.
                    InteractionNode(
                        tagName,
                        text,
                        classname,
                        elementId,
                        href,
                        accessibilityLabel,
                        referencingPropertyName,
                        mutableMapOf<String, String>().apply {
                            putAll(attributes)
                        },
                    )
                }
                // callbackName, timestamp, track, pageview and sourceProperties are all read
                // before either Heap call, so a rejected one leaves nothing tracked.
                val callbackAction = params.readString(
                    "callbackName",
                    "HeapBridgeSupport.trackInteraction received an invalid" +
                        " callback name and will not complete the bridged method" +
                        " call.",
                    logger,
                )
                val timestamp = params.readDate("trackInteraction", logger)
                val track = params.readTrack("trackInteraction", logger)
                val pageview = params.readPageview("trackInteraction", pageviewStore, logger)
                val sourceProperties = params.readMap(
                    "sourceProperties",
                    "HeapBridgeSupport.trackInteraction received invalid source" +
                        " properties and will not complete the bridged method" +
                        " call",
                    logger,
                )

                // A non-null first element means a built-in type and selects the InteractionType
                // overload; null means a custom name and selects the String overload with
                // interaction.second. Every other argument is the same in both calls.
                val builtInType = interaction.first
                if (builtInType != null) {
                    Heap.trackInteraction(
                        interaction = builtInType,
                        nodes = interactionNodes,
                        callbackAction = callbackAction,
                        timestamp = timestamp,
                        track = track,
                        pageview = pageview,
                        sourceProperties = sourceProperties,
                    )
                } else {
                    Heap.trackInteraction(
                        interaction = interaction.second,
                        nodes = interactionNodes,
                        callbackAction = callbackAction,
                        timestamp = timestamp,
                        track = track,
                        pageview = pageview,
                        sourceProperties = sourceProperties,
                    )
                }
                null
            }
            "trackPageview" -> {
                // A new random UUID is made on each call; it is the request id given to
                // Heap.trackPageview, the key in the Lookup for the new pageview and the
                // pageviewKey in the result.
                val requestId = UUID.randomUUID().toString()
                // properties must be a map; inside it, the url string is parsed with URI, and
                // unlike baseUrl in startRecording a parse failure rejects the whole call.
                val properties: PageviewProperties = when (val param = params["properties"]) {
                    is Map<*, *> -> {
                        param as Map<String, Any?>
                        val componentOrClassName = param.readString(
                            "componentOrClassName",
                            "HeapBridgeSupport.trackPageview received an invalid properties" +
                                " and will not complete the bridged method call.",
                            logger,
                        )
                        val title = param.readString(
                            "title",
                            "HeapBridgeSupport.trackPageview received an invalid properties" +
                                " and will not complete the bridged method call.",
                            logger,
                        )
                        val url = param.readString(
                            "url",
                            "HeapBridgeSupport.trackPageview received an invalid properties" +
                                " and will not complete the bridged method call.",
                            logger,
                        )?.let {
                            try {
                                URI(it)
                            } catch (error: Throwable) {
                                logger.warn("HeapBridgeSupport.trackPageview received an" +
                                    " invalid properties and will not complete the" +
                                    " bridged method call.",
                                )
                                throw InvalidBridgeArgument()
                            }
                        }
                        // Both maps are copied with toMutableMap before being handed positionally
                        // to PageviewProperties.
                        val sourceProperties = param.readMap(
                            "sourceProperties",
                            "HeapBridgeSupport.trackPageview received an invalid properties" +
                                " and will not complete the bridged method call.",
                            logger,
                        ).toMutableMap()
                        val properties = param.readMap(
                            "properties",
                            "HeapBridgeSupport.trackPageview received an invalid properties" +
                                " and will not complete the bridged method call.",
                            logger,
                        ).toMutableMap()
                        PageviewProperties(
                            componentOrClassName,
                            title,
                            url,
                            sourceProperties,
                            properties,
                        )
                    }
                    else -> {
                        logger.warn("HeapBridgeSupport.trackPageview received an invalid" +
                            " properties and will not complete the bridged method call.",
                        )
                        throw InvalidBridgeArgument()
                    }
                }
                val timestamp = params.readDate("trackPageview", logger)
                val track = params.readTrack("trackPageview", logger)
                // deadKeys may be missing or null, which gives an empty list, or a list of
                // strings; a list such as ["a", 1] throws at its first element that is not a
                // string.
                val blacklist = when (val param = params["deadKeys"]) {
                    null -> emptyList<String>()
                    is List<*> -> param.map {
                        it as? String ?: run {
                            logger.warn("HeapBridgeSupport.trackPageview received an" +
                                " invalid list of dead keys and will not complete the" +
                                " bridged method call.",
                            )
                            throw InvalidBridgeArgument()
                        }
                    }
                    else -> {
                        logger.warn("HeapBridgeSupport.trackPageview received an invalid" +
                            " list of dead keys and will not complete the bridged" +
                            " method call.",
                        )
                        throw InvalidBridgeArgument()
                    }
                }

                // The dead keys go to the store before Heap.trackPageview is called, so this step
                // runs even when tracking returns null; its List<String> result is reported as
                // removedKeys.
                val deadKeys = pageviewStore.store.execute(
                    DispatchTask(4, blacklist, pageviewStore),
                ) as List<String>

                // When Heap returns a pageview, a Lookup keyed by requestId runs on the store and
                // its keys are appended after the earlier ones, so results ["a"] and ["b"] give
                // removedKeys ["a", "b"]; pageviewKey and the pageview's session id are added too.
                // When Heap returns null, only removedKeys is returned.
                Heap.trackPageview(
                    properties = properties,
                    timestamp = timestamp,
                    track = track,
                    requestId = requestId,
                )?.let { pageview ->
                    val removedKeys = pageviewStore.store.execute(
                        Lookup(pageviewStore, requestId, pageview, 1),
                    ) as List<String>

                    mapOf(
                        "pageviewKey" to requestId,
                        "sessionId" to pageview.sessionInfo.id,
                        "removedKeys" to deadKeys + removedKeys,
                    )
                } ?: mapOf("removedKeys" to deadKeys)
            }
            "heapLogger_setLogLevel" -> {
                // The level from readLogLevel replaces UploadLog.level for later UploadLog calls;
                // the branch returns null.
                UploadLog.level = params.readLogLevel(logger)
                null
            }
            "heapLogger_logLevel" -> when (UploadLog.level) {
                // Each level maps to its lowercase name; the when covers every LogLevel with no
                // else, so a new level needs its own branch here before this compiles.
                LogLevel.NONE -> "none"
                LogLevel.ERROR -> "error"
                LogLevel.WARN -> "warn"
                LogLevel.INFO -> "info"
                LogLevel.DEBUG -> "debug"
                LogLevel.TRACE -> "trace"
            }
            // The level is read first, then the required message and an optional source; NONE
            // drops the message, and every other level forwards message and source to the matching
            // UploadLog method.
            logMethod -> {
                val level = params.readLogLevel(logger)
                val message = params.readRequiredString(
                    "message",
                    "HeapBridgeSupport.$logMethod received an invalid message and" +
                        " will not complete the bridged method call.",
                    logger,
                )

                val source = params.readString(
                    "source",
                    "HeapBridgeSupport.$logMethod received an invalid message and" +
                        " will not complete the bridged method call.",
                    logger,
                )

                when (level) {
                    LogLevel.NONE -> Unit
                    LogLevel.ERROR -> UploadLog.error(message, source)
                    LogLevel.WARN -> UploadLog.warn(message, source)
                    LogLevel.INFO -> UploadLog.info(message, source)
                    LogLevel.DEBUG -> UploadLog.debug(message, source)
                    LogLevel.TRACE -> UploadLog.trace(message, source)
                }
                null
            }
            else -> {
                // A call named, for example, "setIdentity" is logged by name and rejected.
                logger.warn("HeapBridgeSupport received an unknown method invocation: $method.")
                throw UnknownBridgeMethod()
            }
        }
    }

    // No delegate is ever attached, so every delegate call fails.
    @Suppress("UNUSED_PARAMETER")
    private suspend fun callDelegate(params: Map<String, Any?>): Any? {
        return failNoDelegate()
    }

    /**
     * suspendCoroutine is resumed with a failure, so the awaiting caller sees Throwable("No
     * delegate") thrown at its call site; each hook below catches it.
     */
    private suspend fun failNoDelegate(): Any? = suspendCoroutine { continuation ->
        continuation.resumeWith(Result.failure(Throwable("No delegate")))
    }

    /**
     * Sends the session id, the timestamp as milliseconds since the epoch from Date.time, and
     * isSessionStart under the key foregrounded; any Throwable is logged and does not reach the
     * caller.
     */
    internal suspend fun onSessionStart(
        sessionId: String,
        timestamp: Date,
        isSessionStart: Boolean,
    ) {
        try {
            callDelegate(
                mapOf(
                    "sessionId" to sessionId,
                    "javascriptEpochTimestamp" to timestamp.time,
                    "foregrounded" to isSessionStart,
                ),
            )
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while handling session start.", error)
        }
    }

    /**
     * Sends only the timestamp in epoch milliseconds; errors are logged as a foregrounding
     * failure.
     */
    internal suspend fun onForeground(timestamp: Date) {
        try {
            callDelegate(
                mapOf("javascriptEpochTimestamp" to timestamp.time),
            )
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while handling application foregrounding.", error)
        }
    }

    /**
     * The payload is the same as in onForeground; only the logged message differs.
     */
    internal suspend fun onBackground(timestamp: Date) {
        try {
            callDelegate(
                mapOf("javascriptEpochTimestamp" to timestamp.time),
            )
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while handling application backgrounding.", error)
        }
    }

    internal suspend fun onStartRecording(
        options: Options,
    ) {
        // The payload is built inside the try, so anything thrown while converting the options is
        // caught and logged by the same handler.
        try {
            callDelegate(
                mapOf("options" to options.p()),
            )
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while handling start recording.", error)
        }
    }

    @Suppress("UNUSED") internal suspend fun onStopRecording() {
        // Sends an empty payload; errors are logged and not rethrown.
        try {
            callDelegate(emptyMap())
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while handling stop recording.", error)
        }
    }

    /**
     * Turns the given pageview into a key through the store, asks the delegate for a replacement
     * key, then turns that key back into a Pageview through the store; it returns null wherever a
     * step yields nothing or throws.
     */
    internal suspend fun reissuePageview(
        pageview: Pageview,
        sessionId: String,
        timestamp: Date,
    ): Pageview? {
        // A null key from the store returns null before any delegate call; a non-null result that
        // is not a String fails the cast and is logged by the catch below.
        val newPageviewKey = try {
            val pageviewKey = pageviewStore.store.execute(
                DispatchTask(3, pageviewStore, pageview),
            ) as String? ?: return null
            // The delegate's result becomes newPageviewKey; any Throwable from the store or the
            // delegate is logged, and the method returns null.
            callDelegate(
                mapOf(
                    "pageviewKey" to pageviewKey,
                    "sessionId" to sessionId,
                    "javascriptEpochTimestamp" to timestamp.time,
                ),
            )
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while attempting to reissue a pageview.", error)
            return null
        }
        return try {
            // A delegate result that is not a String returns null without logging; a String key
            // that the store does not resolve is logged as unknown, and null is returned.
            val key = newPageviewKey as? String ?: return null
            val reissued = pageviewStore.store.execute(
                DispatchTask(2, pageviewStore, key),
            ) as Pageview?
            if (reissued == null) {
                logger.error("Runtime bridge returned an unknown pageview key from reissuePageview.", null)
            }
            reissued
        } catch (error: Throwable) {
            logger.error("Runtime bridge threw an error while attempting to reissue a pageview.", error)
            null
        }
    }
}
