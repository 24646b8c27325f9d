// The start: plays the app's host (an Android device, here Robolectric) and its cross-platform
// caller. It drives the bridge, then lets the uploader send one cycle to the upload server stand-in.
package example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.task.UploadCoordinator
import heap.bridge.HeapBridgeSupport
import io.heap.core.Heap
import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.UploadServer
import state.EnvironmentStateSnapshot
import state.UploadOptions
import storage.CacheManager
import storage.DataStore
import store.StoreUploaderOperations
import uploader.DataUploader

/**
 * Robolectric supplies an Android application and system services on the JVM, emulating API level
 * 35.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartExample {
    @Test fun start() {
        val context = RuntimeEnvironment.getApplication()
        val bridge = HeapBridgeSupport(context)
        // Each call packs its pairs into a LinkedHashMap in the order given, dispatches it and
        // prints "method -> result".
        fun call(method: String, vararg params: Pair<String, Any?>) =
            println("$method -> ${bridge.dispatchMethod(method, linkedMapOf(*params))}")
        call("startRecording", "environmentId" to "1234")
        call("identify", "identity" to "ada@example.com")
        call("track", "event" to "signed-up", "properties" to mapOf("plan" to "free"))
        call("trackPageview", "properties" to mapOf("title" to "Home"))
        call("heapLogger_logLevel")

        // The device is online.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // A new shadow capability set is empty; adding INTERNET and setting it on the active
        // network lets connectivity checks see that network as online.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        // These are read back after the bridge calls; user[0] is later forced non-null, so a null
        // environment id throws there.
        val user = arrayOf(Heap.getEnvironmentId(), Heap.getUserId(), Heap.getIdentity())
        val store = DataStore(context, "example.db")
        // VALUES has no column list, so the three values must follow the users table's column
        // order.
        store.writableDatabase.execSQL("INSERT INTO users VALUES (?, ?, ?)", user)
        store.writableDatabase.execSQL(
            "INSERT INTO pending_messages (environment_id, user_id, session_id, payload) VALUES (?, ?, ?, ?)",
            arrayOf(user[0], user[1], Heap.getSessionId(), "signed-up"),
        )
        UploadServer().use { server ->
            val coordinator = UploadCoordinator(context)
            // The coordinator's state manager is replaced with a cache whose state store is preset
            // to this user's environment and upload options.
            coordinator.stateManager = CacheManager().apply {
                stateStore.set(EnvironmentStateSnapshot(EnvironmentState(user[0]!!, user[1], user[2]), UploadOptions(false, 10, 5, -1)))
            }
            coordinator.dataUploaderService = DataUploader(server.url)
            coordinator.dataStoreUploaderOperations = StoreUploaderOperations(store)
            coordinator.start()
            // Idling the coordinator's looper runs the work already due on it on this thread, so
            // the upload cycle has ended before the server's requests are printed.
            shadowOf(coordinator.handlerThread.looper).idle()
            server.received.forEach { (path, body) -> println("server received $path $body") }
            // The coordinator stops before the store it uploads from is closed.
            coordinator.stop()
            store.close()
        }
    }
}

fun main() {
    // Runs the test without a test tool, prints each failure's trace and exits with status 1 on
    // any failure.
    val result = JUnitCore.runClasses(StartExample::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
