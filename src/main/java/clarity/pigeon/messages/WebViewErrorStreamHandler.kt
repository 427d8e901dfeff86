/*
 * Gives implementations a static setUp that exposes them on a Flutter EventChannel, wrapping the
 * handler in StreamHandlerAdapter and using the codec from CodecHolder.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

abstract class WebViewErrorStreamHandler : EventStreamHandler {
    companion object {
        fun setUp(messenger: BinaryMessenger, streamHandler: WebViewErrorStreamHandler, instanceName: String = "") {
            // Running setUp again with the same instanceName replaces the handler set before.
            val channelName = if (instanceName.isNotEmpty()) "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewError.$instanceName" else "dev.flutter.pigeon.clarity_flutter.ClarityEvents.webViewError"
            val internalStreamHandler = StreamHandlerAdapter(streamHandler)
            EventChannel(messenger, channelName, CodecHolder.getCodec()).setStreamHandler(internalStreamHandler)
        }
    }
}
