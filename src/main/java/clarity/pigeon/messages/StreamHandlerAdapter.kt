/*
 * Forwards listen and cancel unchanged, arguments and sink included, so an EventStreamHandler can
 * serve an EventChannel.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.EventChannel

/**
 * Passes the event channel's listen and cancel on to an EventStreamHandler.
 */
class StreamHandlerAdapter(private val handler: EventStreamHandler) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) = handler.onListen(arguments, events)
    override fun onCancel(arguments: Any?) = handler.onCancel(arguments)
}
