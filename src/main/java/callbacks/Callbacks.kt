package callbacks

import app.multi.MultiHandler
import components.ResultBox
import request.AdRequest
import java.util.concurrent.ConcurrentLinkedQueue

fun interface AdExpiredCallback {
    fun onAdExpired(request: AdRequest)
}

fun interface SessionHandler {
    fun handle(payload: MultiHandler, result: ResultBox)
}

fun interface ResponseHandler {
    fun handle(payload: MultiHandler, result: ResultBox)
}

/** Keeps the requests whose ads expired, so they can be requested again. */
class ExpiredAdRequests : AdExpiredCallback {
    val requests = ConcurrentLinkedQueue<AdRequest>()

    override fun onAdExpired(request: AdRequest) {
        requests.add(request)
    }
}
