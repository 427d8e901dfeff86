/*
 * Declares the five host calls Dart makes for WebView tracking and gives each its own
 * BasicMessageChannel. setUp installs a handler per channel that unpacks the argument list, calls
 * the api, and replies with a one-element list on success or the three-element wrapError list on
 * failure. Passing null instead removes all five handlers, which is how detach stops the calls.
 * Every channel uses ApiCodec, so configs, states and results cross as their type-tagged lists.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Host side of WebView tracking; evaluateState and clearClarity answer through a callback.
 */
interface WebViewHostApi {
    fun applyConfig(config: WebViewInjectionConfig)
    fun registerWebView(platformViewId: Long): TrackedWebViewState?
    fun evaluateState(platformViewId: Long, debugLogs: Boolean, callback: (Result<ClarityResult?>) -> Unit)
    fun getActiveHandles(): List<TrackedWebViewState>
    fun clearClarity(platformViewId: Long, callback: (Result<Unit>) -> Unit)
    companion object {
        // Created on first use and then shared by all five channels.
        private val codecLazy = lazy { ApiCodec() }
        val codec: MessageCodec<Any?> by codecLazy
        @Suppress("UNCHECKED_CAST")
        fun setUp(binaryMessenger: BinaryMessenger, api: WebViewHostApi?, messageChannelSuffix: String = "") {
            // A non-empty suffix is appended after a dot, so suffix "a" gives names ending in
            // applyConfig.a. This lets several instances register side by side, while an empty
            // suffix keeps the bare names.
            val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityWebViewHostApi.applyConfig$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        // The arguments come as a list in declaration order. The casts expect the
                        // types Dart declares for this call.
                        val configArg = args[0] as WebViewInjectionConfig
                        val wrapped: List<Any?> = try {
                            api.applyConfig(configArg)
                            // A void call still replies with a one-element list, so Dart can tell
                            // success from the error form.
                            listOf(null)
                        } catch (exception: Throwable) {
                            PigeonUtils.wrapError(exception)
                        }
                        reply.reply(wrapped)
                    }
                } else {
                    // With no handler, a Dart call on this channel gets a null reply, as the test
                    // sees after the plug-in is removed.
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityWebViewHostApi.registerWebView$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val platformViewIdArg = args[0] as Long
                        val wrapped: List<Any?> = try {
                            // A null result is sent as [null]; in the test, registering the
                            // unknown view id 99 replies [null].
                            listOf(api.registerWebView(platformViewIdArg))
                        } catch (exception: Throwable) {
                            PigeonUtils.wrapError(exception)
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
                    "dev.flutter.pigeon.clarity_flutter.ClarityWebViewHostApi.evaluateState$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val platformViewIdArg = args[0] as Long
                        val debugLogsArg = args[1] as Boolean
                        // The reply is sent only when the api invokes the callback, so the answer
                        // may arrive after this handler returns.
                        api.evaluateState(platformViewIdArg, debugLogsArg) { result: Result<ClarityResult?> ->
                            val error = result.exceptionOrNull()
                            // A failed Result becomes the error list. A success wraps its value,
                            // which may be null.
                            reply.reply(if (error != null) PigeonUtils.wrapError(error) else listOf(result.getOrNull()))
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
            run {
                val channel = BasicMessageChannel<Any?>(
                    binaryMessenger,
                    "dev.flutter.pigeon.clarity_flutter.ClarityWebViewHostApi.getActiveHandles$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    // The incoming message is ignored because the call takes no arguments. The
                    // list of states is sent as a single element, so Dart sees a nested list.
                    channel.setMessageHandler { _, reply ->
                        val wrapped: List<Any?> = try {
                            listOf(api.getActiveHandles())
                        } catch (exception: Throwable) {
                            PigeonUtils.wrapError(exception)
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
                    "dev.flutter.pigeon.clarity_flutter.ClarityWebViewHostApi.clearClarity$separatedMessageChannelSuffix",
                    codec
                )
                if (api != null) {
                    channel.setMessageHandler { message, reply ->
                        val args = message as List<Any?>
                        val platformViewIdArg = args[0] as Long
                        api.clearClarity(platformViewIdArg) { result: Result<Unit> ->
                            val error = result.exceptionOrNull()
                            // Success replies [null], since Unit carries no value.
                            reply.reply(if (error != null) PigeonUtils.wrapError(error) else listOf(null))
                        }
                    }
                } else {
                    channel.setMessageHandler(null)
                }
            }
        }
    }
}
