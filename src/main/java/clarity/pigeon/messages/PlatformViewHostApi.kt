/*
 * Handles classifyView requests from the Dart side over one Flutter message channel on the
 * platform main thread, since no task queue is passed. The handler reads a view id and a ViewRect
 * from the incoming argument list and calls the implementation. It replies with the
 * ViewClassification in a one-element list, or with PigeonUtils.wrapError's list on a throw; a
 * null implementation clears the handler.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface PlatformViewHostApi {
    fun classifyView(platformViewId: Long, rect: ViewRect): ViewClassification
    companion object {
        private val codecLazy = lazy { ApiCodec() }
        val codec: MessageCodec<Any?> by codecLazy
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: PlatformViewHostApi?, messageChannelSuffix: String = "") {
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityPlatformViewHostApi.classifyView$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val platformViewIdArg = args[0] as Long
                        val rectArg = args[1] as ViewRect
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.classifyView(platformViewIdArg, rectArg))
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
