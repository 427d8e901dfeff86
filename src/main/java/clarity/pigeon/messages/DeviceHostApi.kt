/*
 * Serves four parameterless device queries to the Dart side over Flutter message channels. setUp
 * takes an implementation and registers one BasicMessageChannel per method. All four channels
 * share the companion's lazily built codec and one background task queue made by the messenger.
 * Each handler ignores the incoming message and calls the matching method. It replies with the
 * result wrapped in a one-element list, or with the list from PigeonUtils.wrapError when the call
 * throws. Passing null instead of an implementation clears all four handlers.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

interface DeviceHostApi {
    fun getDeviceInfo(): DeviceInfo
    fun getPackageInfo(): PackageInfo
    fun getCacheDirectory(): String
    fun getUserAgent(): String
    companion object {
        /**
         * Built on first access to codec and then reused by every channel this companion
         * registers; each other interface's companion builds its own ApiCodec.
         */
        private val codecLazy = lazy { ApiCodec() }
        val codec: MessageCodec<Any?> by codecLazy
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: DeviceHostApi?, messageChannelSuffix: String = "") {
            // An empty suffix leaves channel names unchanged, while a suffix such as "main" is
            // appended after a dot. The Dart side must use the same suffix to reach these
            // handlers.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            // Handlers take calls on this queue rather than the platform main thread, so
            // implementations must not rely on main-thread access.
            val taskQueue = binaryMessenger.makeBackgroundTaskQueue()
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityDeviceHostApi.getDeviceInfo$separatedMessageChannelSuffix",
                    codec,
                    taskQueue
                )
                if (api != null) {
                    // The message argument goes unused because getDeviceInfo takes no parameters.
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        // Catching Throwable turns even Errors thrown by the implementation into
                        // an error reply instead of letting them escape the handler.
                        try {
                            wrapped = listOf(api.getDeviceInfo())
                        } catch (exception: Throwable) {
                            wrapped = PigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // Clearing the handler lets a later setUp with a null api undo an earlier
                    // registration under the same suffix.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityDeviceHostApi.getPackageInfo$separatedMessageChannelSuffix",
                    codec,
                    taskQueue
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.getPackageInfo())
                        } catch (exception: Throwable) {
                            wrapped = PigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityDeviceHostApi.getCacheDirectory$separatedMessageChannelSuffix",
                    codec,
                    taskQueue
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.getCacheDirectory())
                        } catch (exception: Throwable) {
                            wrapped = PigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityDeviceHostApi.getUserAgent$separatedMessageChannelSuffix",
                    codec,
                    taskQueue
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        var wrapped: List<Any?>
                        try {
                            wrapped = listOf(api.getUserAgent())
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
