/*
 * Runs the plug-in once, end to end, and prints what Dart would get back. The Dart helper supplies
 * the engine, the WebView as view 1 and the Dart end of the link; after attaching, the host APIs
 * are called in turn, and each script the manager evaluates is answered as the page would. The
 * Topics shadows in @Config replace the device's ad service, and detaching comes last.
 */
package app

import android.adservices.topics.Topic
import android.webkit.WebMessage
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import app.topics.TopicsProvider
import clarity.pigeon.messages.UrlFilterDto
import clarity.pigeon.messages.UrlFilterType
import clarity.pigeon.messages.ViewRect
import clarity.pigeon.messages.WebViewInjectionConfig
import org.junit.Test
import org.junit.runner.RunWith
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
    val dart = Dart()
    val webView = dart.webView
    dart.engine.plugins.add(ClarityFlutterPlugin())
    fun show(method: String, vararg args: Any?) = println("$method${args.toList()} -> ${dart.call(method, *args)}")
    fun page(answer: String) = println("  page ran: ${dart.page(answer).take(60).replace('\n', ' ')}... -> $answer")
    // The request goes out without waiting, because the manager replies only after the page has
    // answered its scripts; each answer goes to the script evaluated last, and only then is the
    // reply awaited.
    fun evaluate(vararg answers: String) {
      val reply = dart.send("ClarityWebViewHostApi.evaluateState", 1L, true)
      answers.forEach(::page)
      println("ClarityWebViewHostApi.evaluateState[1, true] on ${webView.url} -> ${dart.await(reply)}")
    }

    // Subscribed first, so events raised by the calls below are printed.
    dart.listen("webViewMessage") { println("  event webViewMessage: $it") }
    dart.listen("webViewError") { println("  event webViewError: $it") }
    show("ClarityDeviceHostApi.getDeviceInfo")
    show("ClarityDeviceHostApi.getPackageInfo")
    show("ClarityDeviceHostApi.getCacheDirectory")
    show("ClarityDeviceHostApi.getUserAgent")
    show("ClarityGaidHostApi.getGaid")
    show("ClarityNetworkHostApi.getConnectivityStatus")
    val rect = ViewRect(0.0, 0.0, 320.0, 480.0)
    // Asks about the WebView (1), the plain View (2) and an id the engine does not hold (99).
    for (id in listOf(1L, 2L, 99L)) show("ClarityPlatformViewHostApi.classifyView", id, rect)

    val allow = UrlFilterDto("https://shop.example.com/", UrlFilterType.STARTS_WITH)
    val deny = UrlFilterDto("/checkout", UrlFilterType.CONTAINS)
    show("ClarityWebViewHostApi.applyConfig",
        WebViewInjectionConfig(listOf(".card"), listOf(".public"), false, false, listOf(allow), listOf(deny)))
    show("ClarityWebViewHostApi.registerWebView", 1L)
    webView.loadUrl("https://shop.example.com/home")
    evaluate("\"0\"", "\"ok\"") // no page script yet: the manager injects it
    evaluate("\"1\"") // the script waits for its port: the manager opens the channel
    // Index 1 of the last created port pair is the page's end, so posting on it plays the page
    // announcing it is ready.
    val pagePort = shadowOf(webView).createdPorts.last()[1]
    pagePort.postMessage(WebMessage("{\"type\":\"ready\",\"url\":\"https://shop.example.com/home\"}"))
    dart.idle()
    evaluate("\"2\"")
    webView.loadUrl("https://shop.example.com/checkout")
    evaluate() // denied: the manager clears the page and reports NOT_ALLOWED
    val cleared = dart.send("ClarityWebViewHostApi.clearClarity", 1L)
    page("null")
    println("ClarityWebViewHostApi.clearClarity[1] -> ${dart.await(cleared)}")
    show("ClarityWebViewHostApi.getActiveHandles")

    ShadowTopicsManager.topics = listOf(Topic(2L, 5L, 10010), Topic(2L, 5L, 10254))
    // create gives null where the Topics API is absent, so the !! below depends on the shadows
    // being on.
    val topics = TopicsProvider.create(dart.activity)
    println("TopicsProvider.create -> $topics")
    println("getTopics -> ${dart.await(topics!!.getTopics(GetTopicsRequest.Builder().build()))}")

    // Detaching runs each plug-in's onDetachedFromEngine; the last call shows what Dart then
    // receives.
    dart.engine.plugins.removeAll()
    println("-- plug-in detached")
    show("ClarityDeviceHostApi.getDeviceInfo")
  }
}
