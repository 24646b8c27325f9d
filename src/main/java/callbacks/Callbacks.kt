/*
 * Fun-interface callbacks, so each can be a lambda: ad expiry, and handlers taking a MultiHandler
 * payload and a ResultBox.
 */
package callbacks

import app.multi.MultiHandler
import components.ResultBox
import request.AdRequest

fun interface AdExpiredCallback {
    fun onAdExpired(request: AdRequest)
}

fun interface SessionHandler {
    fun handle(payload: MultiHandler, result: ResultBox)
}

fun interface ResponseHandler {
    fun handle(payload: MultiHandler, result: ResultBox)
}
