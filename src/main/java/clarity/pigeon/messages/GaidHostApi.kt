/*
 * Lets the Dart side request the string from getGaid over a single Flutter message channel. setUp
 * registers the handler with the companion's lazily built codec. The handler replies with the
 * result in a one-element list, or with PigeonUtils.wrapError's list if the call throws. Given
 * null, setUp clears the handler.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface GaidHostApi {
    fun getGaid(): String
    companion object {
        private val codecLazy = lazy { ApiCodec() }
        val codec: MessageCodec<Any?> by codecLazy
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: GaidHostApi?, messageChannelSuffix: String = "") {
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // A task queue is made on each setUp call, and the handler runs there instead of on
            // the platform main thread.
            val taskQueue = binaryMessenger.makeBackgroundTaskQueue()
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityGaidHostApi.getGaid$separatedMessageChannelSuffix",
                    codec,
                    taskQueue
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.getGaid())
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
