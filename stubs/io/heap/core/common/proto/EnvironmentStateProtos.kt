// Stand-in for the analytics SDK's generated protocol-buffer class of the saved environment state:
// a plain holder of the values the project reads, with a simple byte form for the state file.
package io.heap.core.common.proto

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object EnvironmentStateProtos {
    class EnvironmentState(val envId: String, val userId: String?, val identity: String?) {
        fun n(): String = envId

        fun toByteArray(): ByteArray = ByteArrayOutputStream().also { bytes ->
            DataOutputStream(bytes).use { out -> listOf(envId, userId ?: "", identity ?: "").forEach(out::writeUTF) }
        }.toByteArray()
    }
}
