/*
 * Serves getConnectivityStatus to the Dart side over one Flutter message channel. The handler
 * nests the returned list inside a one-element reply list, so a status list [a, b] is sent as [[a,
 * b]]. Any Throwable is replied as PigeonUtils.wrapError's list, and a null implementation clears
 * the handler.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface NetworkHostApi {
    fun getConnectivityStatus(): List<Any?>
    companion object {
        private val codecLazy = lazy { ApiCodec() }
        val codec: MessageCodec<Any?> by codecLazy
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: NetworkHostApi?, messageChannelSuffix: String = "") {
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // No task queue is passed here, unlike DeviceHostApi and GaidHostApi, so this handler
            // runs on the platform main thread.
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityNetworkHostApi.getConnectivityStatus$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.getConnectivityStatus())
                        } catch (exception: Throwable) {
                            wrapped = PigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
