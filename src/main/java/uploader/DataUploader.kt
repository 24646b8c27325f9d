package uploader

import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import logging.UploadLog
import model.UploadUser
import org.json.JSONArray
import org.json.JSONObject
import upload.DataStoreUploader
import upload.DataUploaderService
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts users and their pending messages as JSON to the upload server at [baseUrl] (the setting,
 * no trailing slash). The upload cycle resets the three counters below before each pass.
 */
class DataUploader(val baseUrl: String) : DataUploaderService {
    var sentData = false
    var remainingBatches = 0
    var reachedBatchLimit = false

    override fun uploadUserData(operations: DataStoreUploader, user: UploadUser) = post(
        "users",
        JSONObject().put("environmentId", user.environmentId).put("userId", user.userId)
            .put("identity", operations.getIdentity(user.environmentId, user.userId)),
    )

    /**
     * Sends each session's messages in batches of [batchSize] while batches remain; a batch the
     * server accepted is deleted from the store.
     */
    override fun uploadPendingMessages(
        operations: DataStoreUploader,
        environmentState: EnvironmentState,
        user: UploadUser,
        batchSize: Int,
    ): Boolean {
        for (sessionId in user.sessionIds) {
            while (remainingBatches > 0) {
                val batch = operations.getPendingMessages(batchSize, user.environmentId, user.userId, sessionId)
                if (batch.isEmpty()) break
                val body = JSONObject().put("environmentId", user.environmentId).put("userId", user.userId)
                    .put("sessionId", sessionId).put("messages", JSONArray(batch.map { it.payload }))
                if (!post("messages", body)) return false
                remainingBatches--
                sentData = true
                operations.deleteMessages(batch.map { it.id })
            }
        }
        return true
    }

    // True only for a 2xx answer; a server that cannot be reached counts as a failure.
    private fun post(path: String, body: JSONObject): Boolean = try {
        val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        UploadLog.debug("Could not reach the upload server.", null, e, 6)
        false
    }
}
