// Stand-in for the Play services Task; small working replacement: completes once, awaitable.
package com.google.android.gms.tasks

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class Task<T> {
    private val done = CountDownLatch(1)
    private var result: T? = null
    private var exception: Exception? = null

    internal fun complete(value: T?, error: Exception?) {
        synchronized(this) {
            check(done.count > 0) { "Task is already complete" }
            result = value
            exception = error
        }
        done.countDown()
    }

    /** Blocks until the task completes; a failure is thrown as an ExecutionException. */
    @Suppress("UNCHECKED_CAST")
    internal fun await(): T {
        done.await()
        exception?.let { throw ExecutionException(it) }
        return result as T
    }
}
