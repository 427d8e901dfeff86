// Stand-in for Flutter's embedding (not served by any registry): an event stream on a named
// channel. Dart's "listen" and "cancel" arrive as method calls; events go out as success envelopes
// while the stream is listened to.
package io.flutter.plugin.common

import java.util.concurrent.atomic.AtomicReference

class EventChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec
) {
  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink)

    fun onCancel(arguments: Any?)
  }

  /**
   * Has only success; Flutter's sink also has error and endOfStream.
   */
  interface EventSink {
    fun success(event: Any?)
  }

  fun setStreamHandler(handler: StreamHandler?) {
    if (handler == null) return messenger.setMessageHandler(name, null)
    val activeSink = AtomicReference<EventSink?>()
    messenger.setMessageHandler(name) { message, reply ->
      val call = codec.decodeMethodCall(message!!)
      try {
        when (call.method) {
          "listen" -> {
            val sink = object : EventSink {
              override fun success(event: Any?) {
                if (activeSink.get() === this) messenger.send(name, codec.encodeSuccessEnvelope(event))
              }
            }
            activeSink.getAndSet(sink)?.let { handler.onCancel(null) }
            handler.onListen(call.arguments, sink)
          }
          "cancel" -> if (activeSink.getAndSet(null) != null) handler.onCancel(call.arguments)
          else -> return@setMessageHandler reply.reply(null)
        }
        // Replies success even to a cancel with no active stream, where Flutter's channel replies
        // an error envelope.
        reply.reply(codec.encodeSuccessEnvelope(null))
      } catch (e: RuntimeException) {
        reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
      }
    }
  }
}
