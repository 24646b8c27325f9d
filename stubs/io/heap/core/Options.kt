// Stand-in for the analytics SDK's recording options: keeps the eleven values the bridge passes, in
// that order, with plain defaults. Instance getters are lettered by parameter order from b.
package io.heap.core

import java.net.URI

/**
 * Holds the recording options as constructor values; p() gives them back as a map keyed by
 * property name, with baseUrl as its string form.
 */
class Options(
    val baseUrl: URI = a(),
    val uploadInterval: Double = 15.0,
    val captureAdvertiserId: Boolean = false,
    val disableInteractionTextCapture: Boolean = false,
    val startSessionImmediately: Boolean = false,
    val disableInteractionAccessibilityLabelCapture: Boolean = false,
    val captureVendorId: Boolean = false,
    val messageBatchMessageLimit: Int = 1,
    val clearEventPropertiesOnNewUser: Boolean = false,
    val disablePageviewAutocapture: Boolean = false,
    val resumePreviousSession: Boolean = false,
) {
    fun d() = captureAdvertiserId
    fun e() = disableInteractionTextCapture

    fun p(): Map<String, Any> = mapOf(
        "baseUrl" to baseUrl.toString(),
        "uploadInterval" to uploadInterval,
        "captureAdvertiserId" to captureAdvertiserId,
        "disableInteractionTextCapture" to disableInteractionTextCapture,
        "startSessionImmediately" to startSessionImmediately,
        "disableInteractionAccessibilityLabelCapture" to disableInteractionAccessibilityLabelCapture,
        "captureVendorId" to captureVendorId,
        "messageBatchMessageLimit" to messageBatchMessageLimit,
        "clearEventPropertiesOnNewUser" to clearEventPropertiesOnNewUser,
        "disablePageviewAutocapture" to disablePageviewAutocapture,
        "resumePreviousSession" to resumePreviousSession,
    )

    companion object {
        @JvmStatic fun a(): URI = URI("http://localhost/")
    }
}
