// Stand-ins for InMobi SDK internal classes; plain replacements so the project's code runs.
// rf.b keeps the values of its last call.
package com.inmobi.media

import com.inmobi.commons.core.configs.AdConfig

object rf {
    var last: List<Any?>? = null

    fun b(a: h_2, b: AdConfig, c: sf, d: F5_2) { last = listOf(a, b, c, d) }
}

class h_2

class sf

class F5_2
