// Stand-in for Flutter's embedding (not served by any registry): one end of the engine's message
// link, the platform's or Dart's. A message sent on one end runs the handler that the other end
// set for its channel (on a background thread when the handler came with a background task
// queue); a message that no handler takes is answered with null.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DartMessenger(peer: DartMessenger? = null) : BinaryMessenger {
  private lateinit var peer: DartMessenger
  private val handlers = ConcurrentHashMap<String, Pair<BinaryMessenger.BinaryMessageHandler, BinaryMessenger.TaskQueue?>>()

  init {
    if (peer != null) {
      this.peer = peer
      peer.peer = this
    }
  }

  private class BackgroundQueue : BinaryMessenger.TaskQueue {
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
  }

  override fun makeBackgroundTaskQueue(): BinaryMessenger.TaskQueue = BackgroundQueue()

  override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
    val (handler, queue) = peer.handlers[channel] ?: return callback?.reply(null) ?: Unit
    val run = Runnable { handler.onMessage(message) { callback?.reply(it) } }
    // A handler without a background queue runs at once on the sender's thread; Flutter instead
    // posts it to the platform thread's looper.
    if (queue is BackgroundQueue) queue.executor.execute(run) else run.run()
  }

  override fun setMessageHandler(
      channel: String,
      handler: BinaryMessenger.BinaryMessageHandler?,
      taskQueue: BinaryMessenger.TaskQueue?
  ) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler to taskQueue
  }
}
