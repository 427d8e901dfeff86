package app

import android.adservices.topics.Topic
import android.app.Activity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebMessage
import android.webkit.WebView
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import app.topics.TopicsProvider
import clarity.pigeon.messages.UrlFilterDto
import clarity.pigeon.messages.UrlFilterType
import clarity.pigeon.messages.ViewRect
import clarity.pigeon.messages.WebViewInjectionConfig
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.adservices.ShadowSdkExtensions
import standin.adservices.ShadowTopicsManager

/**
 * The start command's example (README): it does the engine's and Dart's part. It attaches the
 * plug-in, calls every host API as Dart would, listens on both event streams, plays the web page
 * where the manager evaluates JavaScript, and prints every reply and event. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSdkExtensions::class, ShadowTopicsManager::class])
class PluginExample {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val webView = WebView(activity).also(activity::setContentView)
    val engine = FlutterEngine(activity)
    engine.platformViewsController.views[1] = webView
    engine.platformViewsController.views[2] = View(activity)
    engine.plugins.add(ClarityFlutterPlugin())
    val dart = Dart(engine.dart)
    fun show(method: String, vararg args: Any?) = println("$method${args.toList()} -> ${dart.call(method, *args)}")
    // The page answers the JavaScript that the manager evaluated last.
    fun page(answer: String) {
      println("  page ran: ${shadowOf(webView).lastEvaluatedJavascript.take(60).replace('\n', ' ')}... -> $answer")
      shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(answer)
    }
    fun evaluate(vararg answers: String) {
      val reply = dart.send("ClarityWebViewHostApi.evaluateState", 1L, true)
      answers.forEach { dart.idle(); page(it) }
      println("ClarityWebViewHostApi.evaluateState[1, true] on ${webView.url} -> ${dart.await(reply)}")
    }

    dart.listen("webViewMessage") { println("  event webViewMessage: $it") }
    dart.listen("webViewError") { println("  event webViewError: $it") }
    show("ClarityDeviceHostApi.getDeviceInfo")
    show("ClarityDeviceHostApi.getPackageInfo")
    show("ClarityDeviceHostApi.getCacheDirectory")
    show("ClarityDeviceHostApi.getUserAgent")
    show("ClarityGaidHostApi.getGaid")
    show("ClarityNetworkHostApi.getConnectivityStatus")
    val rect = ViewRect(0.0, 0.0, 320.0, 480.0)
    for (id in listOf(1L, 2L, 99L)) show("ClarityPlatformViewHostApi.classifyView", id, rect)

    val allow = UrlFilterDto("https://shop.example.com/", UrlFilterType.STARTS_WITH)
    val deny = UrlFilterDto("/checkout", UrlFilterType.CONTAINS)
    show("ClarityWebViewHostApi.applyConfig",
        WebViewInjectionConfig(listOf(".card"), listOf(".public"), false, false, listOf(allow), listOf(deny)))
    show("ClarityWebViewHostApi.registerWebView", 1L)
    webView.loadUrl("https://shop.example.com/home")
    evaluate("\"0\"", "\"ok\"") // no page script yet: the manager injects it
    evaluate("\"1\"") // the script waits for its port: the manager opens the channel
    val pagePort = shadowOf(webView).createdPorts.last()[1]
    pagePort.postMessage(WebMessage("{\"type\":\"ready\",\"url\":\"https://shop.example.com/home\"}"))
    dart.idle()
    evaluate("\"2\"")
    webView.loadUrl("https://shop.example.com/checkout")
    evaluate() // denied: the manager clears the page and reports NOT_ALLOWED
    val cleared = dart.send("ClarityWebViewHostApi.clearClarity", 1L)
    dart.idle()
    page("null")
    println("ClarityWebViewHostApi.clearClarity[1] -> ${dart.await(cleared)}")
    show("ClarityWebViewHostApi.getActiveHandles")

    ShadowTopicsManager.topics = listOf(Topic(2L, 5L, 10010), Topic(2L, 5L, 10254))
    val topics = TopicsProvider.create(activity)
    println("TopicsProvider.create -> $topics")
    println("getTopics -> ${dart.await(topics!!.getTopics(GetTopicsRequest.Builder().build()))}")

    engine.plugins.removeAll()
    show("ClarityDeviceHostApi.getDeviceInfo")
  }
}
