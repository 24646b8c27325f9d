// Stand-in for an InMobi SDK internal class; plain replacement so the project's code runs.
// a keeps the values of its last call.
package com.inmobi.media

import org.json.JSONObject

class C8_2 {
    companion object {
        var last: List<Any?>? = null

        fun a(a: String, b: C8_2, c: JSONObject, d: String) { last = listOf(a, b, c, d) }
    }
}
