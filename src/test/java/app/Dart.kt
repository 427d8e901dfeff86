/*
 * Plays Dart's side of the plug-in under Robolectric: an activity showing a WebView, an engine
 * holding it and a plain View as platform views, and the engine's Dart end of the message link.
 * send posts host-API requests on pigeon channels; since a reply can wait on work posted to the
 * main looper, await keeps running that looper until the future is done. page answers the
 * WebView's last script as the web page would, and listen subscribes to an event stream.
 */
package app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import clarity.pigeon.messages.ApiCodec
import clarity.pigeon.messages.CodecHolder
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays Dart's and the page's part for the example and the tests, on an engine whose platform
 * views are a WebView in an activity's window (id 1) and a plain View (id 2).
 */
class Dart {
  val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  val webView = WebView(activity).also(activity::setContentView)
  val engine = FlutterEngine(activity).apply {
    platformViewsController.views[1] = webView
    platformViewsController.views[2] = View(activity)
  }
  /**
   * Messages sent here reach the handlers the plug-in sets on engine.dartExecutor, and handlers
   * set here receive what the plug-in sends.
   */
  private val messenger = engine.dart

  /** Sends [args] to the host API method "Api.method"; the future holds the decoded reply list. */
  fun send(method: String, vararg args: Any?): CompletableFuture<List<Any?>?> {
    val reply = CompletableFuture<List<Any?>?>()
    // For example "ClarityDeviceHostApi.getDeviceInfo" goes to
    // "dev.flutter.pigeon.clarity_flutter.ClarityDeviceHostApi.getDeviceInfo", with all arguments
    // sent as one list.
    BasicMessageChannel(messenger, "$PREFIX$method", ApiCodec()).send(args.toList()) {
      @Suppress("UNCHECKED_CAST")
      reply.complete(it as List<Any?>?)
    }
    return reply
  }

  fun call(method: String, vararg args: Any?): List<Any?>? = await(send(method, *args))

  /** Runs the main looper, as the platform thread would, until [future] is done. */
  fun <T> await(future: Future<T>): T {
    // After five seconds check throws IllegalStateException "no reply", so a lost reply fails the
    // test instead of hanging it.
    val deadline = System.currentTimeMillis() + 5000
    while (!future.isDone) {
      idle()
      check(System.currentTimeMillis() < deadline) { "no reply" }
      Thread.sleep(1)
    }
    return future.get()
  }

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** The page answers the JavaScript that was evaluated last; gives that script. */
  fun page(answer: String): String {
    idle()
    // The script is read before answering, since the answer can lead the code under test to
    // evaluate another one.
    val script = shadowOf(webView).lastEvaluatedJavascript
    shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(answer)
    return script
  }

  /** Listens to the event stream [stream] ("webViewMessage" or "webViewError"). */
  fun listen(stream: String, onEvent: (Any?) -> Unit) {
    val channel = "${PREFIX}ClarityEvents.$stream"
    val codec = CodecHolder.getCodec()
    messenger.setMessageHandler(channel) { event, _ -> onEvent(codec.decodeEnvelope(event!!)) }
    // The handler is set before subscribing: an event sent on a channel with no handler is
    // answered with null and lost.
    messenger.send(channel, codec.encodeMethodCall(MethodCall("listen", null)))
  }

  private companion object {
    const val PREFIX = "dev.flutter.pigeon.clarity_flutter."
  }
}
