// Stand-in for Flutter's embedding (not served by any registry): the messenger's interface, with
// Flutter's names and signatures for the members that this project calls.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
  interface TaskQueue

  fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
  }

  fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
  }

  fun makeBackgroundTaskQueue(): TaskQueue

  fun send(channel: String, message: ByteBuffer?) = send(channel, message, null)

  fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

  fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) =
      setMessageHandler(channel, handler, null)

  fun setMessageHandler(channel: String, handler: BinaryMessageHandler?, taskQueue: TaskQueue?)
}
