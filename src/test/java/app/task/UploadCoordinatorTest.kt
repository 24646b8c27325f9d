/*
 * Drives UploadCoordinator against a local UploadServer and a DataStore seeded with two users and
 * four pending messages. cycle() builds a fresh coordinator, injects its state manager, uploader
 * and store operations, starts it, and lets the first cycle finish on its handler thread. Tests
 * then read the requests the server received (as path plus userId), the rows still pending, and
 * the delay before the next scheduled cycle. The static FailureGuard is shared across
 * coordinators, so it is reset after each test.
 */
package app.task

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import android.os.SystemClock
import core.StateException
import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import safety.FailureGuard
import server.UploadServer
import state.EnvironmentStateSnapshot
import state.UploadOptions
import storage.CacheManager
import storage.DataStore
import store.StoreUploaderOperations
import uploader.DataUploader

@RunWith(RobolectricTestRunner::class)
class UploadCoordinatorTest {
    val ctx = RuntimeEnvironment.getApplication()
    val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
    val server = UploadServer()
    /**
     * User "a" has an identity and "b" has none. User b has three messages in session s1 and a has
     * one in s2. The network is given internet capability so cycles aren't skipped for
     * connectivity.
     */
    val db = DataStore(ctx, "t.db").apply {
        writableDatabase.execSQL("INSERT INTO users VALUES ('e','a','idA'),('e','b',NULL)")
        writableDatabase.execSQL(
            "INSERT INTO pending_messages (environment_id,user_id,session_id,payload) VALUES " +
                "('e','b','s1','m1'),('e','b','s1','m2'),('e','b','s1','m3'),('e','a','s2','x')",
        )
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
    var c = UploadCoordinator(ctx)
    val left get() = DatabaseUtils.queryNumEntries(db.readableDatabase, "pending_messages")
    /**
     * Each request becomes path + userId, e.g. "/messagesb".
     */
    val sent get() = server.received.map { it.first + JSONObject(it.second).getString("userId") }
    val delay get() = shadowOf(c.handlerThread.looper).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()

    /**
     * stop() throws if the coordinator isn't running, hence the check; the guard is static and
     * would otherwise leak into later tests.
     */
    @After fun end() {
        if (c.isRunning.get()) c.stop()
        server.close()
        db.close()
        FailureGuard.tripped.set(false)
    }

    // Starts a coordinator as the program does and lets its first cycle run.
    fun cycle(opts: UploadOptions? = UploadOptions(false, 2, 5, 0), url: String = server.url) {
        if (c.isRunning.get()) c.stop()
        c = UploadCoordinator(ctx)
        c.stateManager = CacheManager().apply {
            // A null opts leaves the state store empty, which skippedCycles shows makes the cycle
            // upload nothing and wait 60000 ms.
            if (opts != null) stateStore.set(EnvironmentStateSnapshot(EnvironmentState("e", "b", "idB"), opts))
        }
        c.dataUploaderService = DataUploader(url)
        c.dataStoreUploaderOperations = StoreUploaderOperations(db)
        c.start()
        // A tripped guard stops the coordinator in its first cycle, ending its thread: wait for that instead.
        if (FailureGuard.tripped.get()) c.handlerThread.join(5000) else shadowOf(c.handlerThread.looper).idle()
    }

    /**
     * The state's current user "b" goes first: its user record, then m1 and m2, then m3, followed
     * by user "a" and its single message. Every row is deleted and the next cycle comes 15000 ms
     * later.
     */
    @Test fun uploadsCurrentUserFirst() {
        cycle()
        assertEquals(15000, delay)
        assertEquals(listOf("/usersb", "/messagesb", "/messagesb", "/usersa", "/messagesa"), sent)
        assertEquals("[\"m1\",\"m2\"]", JSONObject(server.received[1].second).getJSONArray("messages").toString())
        assertEquals(0, left)
    }

    /**
     * The lower limit stops the cycle after four requests, before a's message, which stays
     * pending.
     */
    @Test fun batchLimit() {
        cycle(UploadOptions(false, 2, 2, 0))
        assertEquals(listOf("/usersb", "/messagesb", "/messagesb", "/usersa"), sent)
        assertTrue((c.dataUploaderService as DataUploader).reachedBatchLimit)
        assertEquals(1, left)
    }

    /**
     * With the server down, nothing is deleted and the next try waits 60000 ms.
     */
    @Test fun unreachableServer() {
        server.close()
        cycle()
        assertEquals(60000, delay)
        assertEquals(4, left)
    }

    /**
     * Three skip paths: no state gives 60000 ms; a process importance of 400 with the first option
     * true gives 15000 ms; an inactive default network also gives 15000 ms. None of them sends
     * anything.
     */
    @Test fun skippedCycles() {
        cycle(null)
        assertEquals(60000, delay)
        shadowOf(ctx.getSystemService(ActivityManager::class.java)).setProcesses(
            listOf(RunningAppProcessInfo().apply { pid = Process.myPid(); importance = 400 }),
        )
        cycle(UploadOptions(true, 2, 5, 0))
        assertEquals(15000, delay)
        shadowOf(cm).setDefaultNetworkActive(false)
        cycle()
        assertEquals(15000, delay)
        assertEquals(listOf<String>(), sent)
    }

    /**
     * Starting with nothing injected makes the first cycle fail and trip the static guard. Any
     * coordinator started afterwards stops itself in its first cycle.
     */
    @Test fun failureGuard() {
        c.start() // nothing set: the cycle fails and trips the guard
        shadowOf(c.handlerThread.looper).idle()
        assertTrue(FailureGuard.tripped.get())
        cycle()
        assertFalse(c.isRunning.get())
        assertTrue(c.isStopped.get())
        assertEquals(listOf<String>(), sent)
    }

    @Test fun stopErrors() {
        // Stopping before starting and stopping twice fail with different StateException messages.
        var e = assertThrows(StateException::class.java) { c.stop() }
        assertEquals("Uploader cannot be stopped if it's not running.", e.message)
        cycle()
        c.stop()
        e = assertThrows(StateException::class.java) { c.stop() }
        assertEquals("Upload coordinator cannot be used after being stopped.", e.message)
    }
}
