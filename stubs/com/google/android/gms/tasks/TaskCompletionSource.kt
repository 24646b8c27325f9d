// Stand-in for the Play services TaskCompletionSource; small working replacement completing its task.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(e: Exception) = task.complete(null, e)
}
