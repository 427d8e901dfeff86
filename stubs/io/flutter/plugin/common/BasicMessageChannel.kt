// Stand-in for Flutter's embedding (not served by any registry): a named channel that encodes
// messages with its codec and passes them through the messenger.
package io.flutter.plugin.common

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
    private val taskQueue: BinaryMessenger.TaskQueue? = null
) {
  fun interface MessageHandler<T> {
    fun onMessage(message: T?, reply: Reply<T>)
  }

  fun interface Reply<T> {
    fun reply(reply: T?)
  }

  fun send(message: T?, callback: Reply<T>? = null) {
    messenger.send(
        name,
        codec.encodeMessage(message),
        callback?.let { BinaryMessenger.BinaryReply { bytes -> it.reply(codec.decodeMessage(bytes)) } })
  }

  fun setMessageHandler(handler: MessageHandler<T>?) {
    messenger.setMessageHandler(
        name,
        handler?.let {
          // An exception from the handler propagates here; Flutter's channel logs it and replies
          // null.
          BinaryMessenger.BinaryMessageHandler { bytes, reply ->
            it.onMessage(codec.decodeMessage(bytes)) { answer -> reply.reply(codec.encodeMessage(answer)) }
          }
        },
        taskQueue)
  }
}
