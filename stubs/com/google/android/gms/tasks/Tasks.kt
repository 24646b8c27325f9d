// Stand-in for the Play services Tasks helper; small working replacement whose await really blocks.
package com.google.android.gms.tasks

import android.os.Looper

object Tasks {
    /** Blocks until [task] completes and returns its result; not allowed on the main thread. */
    fun <T> await(task: Task<T>): T {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not be called on the main application thread" }
        return task.await()
    }
}
