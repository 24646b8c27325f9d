// Stand-in for a Wortise SDK callback object (built with a kind); plain replacement so the project's
// code runs. It keeps the last reply any of them was given.
package com.wortise.ads.extensions

class a_2(val kind: Int) {
    operator fun invoke(replyKind: Int, reply: Any?) {
        last = listOf(kind, replyKind, reply)
    }

    companion object {
        var last: List<Any?>? = null
    }
}
