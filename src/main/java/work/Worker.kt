/*
 * Wraps a named HandlerThread; startTask starts it once, stopTask quits it.
 */
package work

import android.os.HandlerThread

/** The database's background thread. */
class Worker(name: String) {
    val thread = HandlerThread(name)
}

fun Worker.startTask() {
    if (thread.state == Thread.State.NEW) thread.start()
}

fun Worker.stopTask() {
    thread.quitSafely()
}
