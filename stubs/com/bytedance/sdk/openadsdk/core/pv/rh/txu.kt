// Stand-in for the Pangle SDK's video player view; plain replacement so the project's code runs.
// fie, pf, rwa and gfp stand for its position, playing, duration and completed queries; the info,
// progress and buffering-end callbacks log and remember what they were called with.
@file:Suppress("ClassName")

package com.bytedance.sdk.openadsdk.core.pv.rh

import android.os.Handler
import android.util.Log

class txu(@JvmField val handler: Handler?, @JvmField var player: Any?) {
    @JvmField var position = 0L
    @JvmField var playing = false
    @JvmField var duration = 0L
    @JvmField var completed = false

    @JvmField var lastPosition = Long.MIN_VALUE
    @JvmField var buffering = false
    @JvmField var stallDuration = 0L
    @JvmField var totalBufferingTime = 0L
    @JvmField var checkInterval = 200L

    @JvmField val infos = ArrayList<Int>()
    @JvmField val progress = ArrayList<Pair<Long, Long>>()

    fun fie() = position
    fun pf() = playing
    fun rwa() = duration
    fun gfp() = completed

    fun onInfo(what: Int, extra: Int) {
        Log.d("txu", "onInfo $what $extra")
        infos.add(what)
    }

    fun onProgress(position: Long, duration: Long) {
        Log.d("txu", "onProgress $position $duration")
        progress.add(position to duration)
    }

    fun onBufferingEnd() = Log.d("txu", "onBufferingEnd after $totalBufferingTime ms")
}
