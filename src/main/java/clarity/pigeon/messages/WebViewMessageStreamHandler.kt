/*
 * Registers an implementation as the stream handler of a Flutter EventChannel through
 * StreamHandlerAdapter, using CodecHolder's codec. The channel name gains a dot and instanceName
 * when one is given, and a repeated setUp under the same name replaces the earlier handler.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

abstract class WebViewMessageStreamHandler : EventStreamHandler {
    companion object {
        fun setUp(messenger: BinaryMessenger, streamHandler: WebViewMessageStreamHandler, instanceName: String = "") {
            val channelName = if (instanceName.isNotEmpty()) "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewMessage.$instanceName" else "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewMessage"
            val internalStreamHandler = StreamHandlerAdapter(streamHandler)
            EventChannel(messenger, channelName, CodecHolder.getCodec()).setStreamHandler(internalStreamHandler)
        }
    }
}
