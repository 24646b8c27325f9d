package bridge

import com.google.android.gms.tasks.TaskCompletionSource
import firebaseapp.FirebaseInstance
import firebasecore.CorePlugin

/** Runs the deferred call chosen by [kind] on the stored values. */
class IndexedTask(val target: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Completes the pending source with what the plugin reports for the initialized app.
            13 -> (arg2 as TaskCompletionSource<Any>).setResult((target as CorePlugin).initializedApp(arg1 as FirebaseInstance))
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
