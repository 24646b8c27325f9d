// Stand-in for a Vungle SDK download loader class; plain replacement so the project's code runs.
// f_2.a.a and f_2.a.b keep the values of the last call.
package com.vungle.ads.internal.load

import com.vungle.ads.internal.downloader.i_2
import download.DownloadListener
import java.io.File

class f_2 {
    object a {
        var last: List<Any?>? = null

        fun a(a: com.vungle.ads.internal.downloader.a_2, b: i_2, c: DownloadListener, d: File) { last = listOf(a, b, c, d) }

        fun b(a: File, b: File, c: DownloadListener, d: File) { last = listOf(a, b, c, d) }
    }
}
