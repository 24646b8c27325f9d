package state

import io.heap.core.common.proto.EnvironmentStateProtos.EnvironmentState
import java.util.concurrent.atomic.AtomicReference

/** The upload and storage settings of the recorded environment. */
class UploadOptions(
    private val disableUploadsInBackground: Boolean,
    private val batchSize: Int,
    private val maxBatchCount: Int,
    private val maxSize: Long,
) {
    fun disableUploadsInBackground() = disableUploadsInBackground
    fun batchSize() = batchSize
    fun maxBatchCount() = maxBatchCount
    fun maxSize() = maxSize
}

/**
 * The recorded environment state together with its options, taken as one value so a reader never
 * sees the state of one recording with the options of another.
 */
class EnvironmentStateSnapshot(val environmentState: EnvironmentState, val options: UploadOptions) {
    // The storage settings are the same object as the upload options.
    val settings = options

    companion object {
        /** Stands for "nothing recorded yet". */
        val EMPTY = EnvironmentStateSnapshot(EnvironmentState("", null, null), UploadOptions(false, 0, 0, -1))

        fun from(store: AtomicReference<EnvironmentStateSnapshot?>) = store.get() ?: EMPTY
    }
}
