// Stand-in for a Vungle SDK download loader class; plain replacement so the project's code runs.
// c_2.b.a keeps the values of its last call.
package com.vungle.ads.internal.load

import com.vungle.ads.internal.downloader.i_2
import java.io.File

class c_2 {
    class b {
        companion object {
            var last: List<Any?>? = null

            fun a(a: File, b: b, c: i_2, d: c_2) { last = listOf(a, b, c, d) }
        }
    }
}
