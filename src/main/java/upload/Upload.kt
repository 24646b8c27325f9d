package upload

import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import model.PendingMessage
import model.UploadUser

/** Sends stored users' data to the upload server; each call answers whether the server took it. */
interface DataUploaderService {
    fun uploadUserData(operations: DataStoreUploader, user: UploadUser): Boolean

    fun uploadPendingMessages(
        operations: DataStoreUploader,
        environmentState: EnvironmentState,
        user: UploadUser,
        batchSize: Int,
    ): Boolean
}

/** What the uploader reads from the store, and the deletion of what the server accepted. */
interface DataStoreUploader {
    fun getIdentity(environmentId: String, userId: String): String?

    fun getPendingMessages(limit: Int, environmentId: String, userId: String, sessionId: String): List<PendingMessage>

    fun deleteMessages(ids: List<Long>)
}
