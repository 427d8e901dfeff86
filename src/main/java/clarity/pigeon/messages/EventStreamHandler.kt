/*
 * StreamHandlerAdapter forwards EventChannel's listen and cancel to an implementation of this.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.EventChannel

/**
 * The two calls of an event stream: Dart starts listening, and stops.
 */
interface EventStreamHandler {
    fun onListen(arguments: Any?, sink: EventChannel.EventSink)
    fun onCancel(arguments: Any?)
}
