package client

import ads.ViewHandle
import android.content.Context
import channel.ChannelBuilderConfig
import functions.ThunkSupplier

/** How a service client runs its tasks. */
class TaskSettings(val maxRetries: Int, val timeoutMs: Long)

/** Collects a service client's settings; once [built] it must not be configured again. */
class ServiceClientBuilder(val context: Context) {
    var built = false
    var channelConfig: ThunkSupplier? = null
    var taskSettings: ThunkSupplier? = null
}

/** A client made from a built builder; [listeners] are told about its views. */
class ServiceClient(builder: ServiceClientBuilder) {
    val context = builder.context
    val channelConfig = builder.channelConfig!!() as ChannelBuilderConfig
    val taskSettings = builder.taskSettings!!() as TaskSettings
    val listeners = mutableListOf<ViewHandle>()
}
