package channel

/** Where a service client's channel connects. */
class ChannelBuilderConfig(val host: String, val port: Int)
