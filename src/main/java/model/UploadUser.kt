package model

/** A stored user with data to upload, and the sessions that hold its pending messages. */
class UploadUser(val environmentId: String, val userId: String, val sessionIds: List<String>)

/** One stored message waiting for upload; id is its row in the store. */
class PendingMessage(val id: Long, val payload: String)
