/*
 * Kind 1 initializes a named app through CorePlugin and completes a TaskCompletionSource with the
 * app or an exception. `init` awaits that task on a separate thread, because Tasks.await rejects
 * calls on the main thread.
 */
package app.task2

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import firebasecore.AppOptions
import firebasecore.CorePlugin
import firebasecore.InitializedApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

@RunWith(RobolectricTestRunner::class)
class FirebaseInitTest {
    /** Runs kind 1 off the main thread; returns the result's app or its exception. */
    private fun init(options: AppOptions, name: String): Any? = FutureTask {
        val result = TaskCompletionSource<InitializedApp>()
        DispatchTask(CorePlugin(RuntimeEnvironment.getApplication()), options, name, result, 1).run()
        // An ExecutionException only wraps the failure, so its cause is returned for the tests to
        // compare.
        try { Tasks.await(result.task) } catch (e: ExecutionException) { e.cause }
    }.also { Thread(it).start() }.get()

    /**
     * The first init with "one" returns the app and records its auth domain; a second init with
     * the same name fails with IllegalStateException.
     */
    @Test fun kind1InitializesNamedAppOnce() {
        val options = AppOptions("key", "app", "sender", "project", "one.example")
        assertEquals(InitializedApp("one", options), init(options, "one"))
        assertEquals("one.example", CorePlugin.authDomains["one"])
        assertEquals(IllegalStateException::class, init(options, "one")!!::class)
    }

    @Test fun kind1FailsWithoutApiKeyOrAppId() {
        // An empty API key and a null application id are each rejected with their own message.
        assertEquals("ApiKey must be set.", (init(AppOptions("", "app", null, null), "two") as Exception).message)
        assertEquals("ApplicationId must be set.", (init(AppOptions("key", null, null, null), "two") as Exception).message)
    }
}
