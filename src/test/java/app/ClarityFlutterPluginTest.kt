/*
 * Drives the plug-in through its channels by name, the way Dart calls it. The Dart helper holds an
 * engine with the plug-in added, sends calls and decodes their replies, and supplies the answers
 * that page scripts return. Each test covers one job end to end: device queries, the error reply,
 * view classification, WebView tracking, and the two event streams.
 */
package app

import android.net.ConnectivityManager
import android.webkit.WebView
import android.widget.FrameLayout
import clarity.pigeon.messages.ClarityResult
import clarity.pigeon.messages.DeviceInfo
import clarity.pigeon.messages.NetworkHostApi
import clarity.pigeon.messages.PackageInfo
import clarity.pigeon.messages.TrackedWebViewState
import clarity.pigeon.messages.UrlFilterDto
import clarity.pigeon.messages.UrlFilterType
import clarity.pigeon.messages.ViewClassification
import clarity.pigeon.messages.ViewRect
import clarity.pigeon.messages.WebViewErrorEventData
import clarity.pigeon.messages.WebViewInjectionConfig
import clarity.pigeon.messages.WebViewMessageEventData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job through its channel, as Dart calls it. */
@RunWith(RobolectricTestRunner::class)
class ClarityFlutterPluginTest {
  /**
   * Adding the plug-in runs onAttachedToEngine, so every host channel is registered before any
   * test body runs.
   */
  private val dart = Dart().apply { engine.plugins.add(ClarityFlutterPlugin()) }
  private val context = dart.activity.applicationContext
  /**
   * Identity hash of the test WebView, which TrackedWebViewState reports alongside the view id.
   */
  private val hash = System.identityHashCode(dart.webView).toLong()

  /**
   * Applies a config whose last list holds one rule, CONTAINS "/checkout". The void call replies
   * [null].
   */
  private fun applyConfig() {
    val deny = UrlFilterDto("/checkout", UrlFilterType.CONTAINS)
    val config = WebViewInjectionConfig(emptyList(), emptyList(), false, false, emptyList(), listOf(deny))
    assertEquals(listOf(null), dart.call("ClarityWebViewHostApi.applyConfig", config))
  }

  @Test
  fun deviceQueries() {
    val device = dart.call("ClarityDeviceHostApi.getDeviceInfo")!!.single() as DeviceInfo
    assertEquals(35L, device.sdkInt)
    val packageInfo = dart.call("ClarityDeviceHostApi.getPackageInfo")!!.single() as PackageInfo
    assertEquals(context.packageName, packageInfo.packageName)
    // Single values come back wrapped in a one-element list.
    assertEquals(listOf(context.cacheDir.absolutePath), dart.call("ClarityDeviceHostApi.getCacheDirectory"))
    // The default user agent is checked only by its prefix.
    assertTrue((dart.call("ClarityDeviceHostApi.getUserAgent")!!.single() as String).startsWith("Mozilla/"))
  }

  @Test
  fun gaidIsKeptPerApp() {
    val id = dart.call("ClarityGaidHostApi.getGaid")!!.single() as String
    assertEquals(36, id.length)
    // A second call returns the same id.
    assertEquals(listOf(id), dart.call("ClarityGaidHostApi.getGaid"))
  }

  @Test
  fun connectivityAndErrorReply() {
    // The reply wraps the label list, hence the nested list. The test's default network yields
    // only "mobile".
    assertEquals(listOf(listOf("mobile")), dart.call("ClarityNetworkHostApi.getConnectivityStatus"))
    // With no active network the host answers ["none"].
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    assertEquals(listOf(listOf("none")), dart.call("ClarityNetworkHostApi.getConnectivityStatus"))

    // Re-registering replaces the handler on the same channel. The thrown exception comes back as
    // the error list, and its first two elements are checked.
    NetworkHostApi.setUp(dart.engine.dartExecutor, object : NetworkHostApi {
      override fun getConnectivityStatus(): List<Any?> = throw IllegalStateException("offline")
    })
    val reply = dart.call("ClarityNetworkHostApi.getConnectivityStatus")!!
    assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: offline"), reply.take(2))
  }

  @Test
  fun classifyView() {
    // Platform view 3 is a FrameLayout holding a WebView. The expected results show ids 1 and 3 as
    // web views, 2 as another kind of view, and 99, which the engine lacks, as UNKNOWN.
    dart.engine.platformViewsController.views[3] = FrameLayout(dart.activity).apply { addView(WebView(dart.activity)) }
    val rect = ViewRect(0.0, 0.0, 10.0, 10.0)
    val classes = listOf(1L, 2L, 3L, 99L).map { dart.call("ClarityPlatformViewHostApi.classifyView", it, rect)!!.single() }
    val expected = listOf(ViewClassification.WEB_VIEW, ViewClassification.OTHER, ViewClassification.WEB_VIEW, ViewClassification.UNKNOWN)
    assertEquals(expected, classes)
  }

  @Test
  fun webViewTracking() {
    applyConfig()
    // Tracked id 1 returns its id and the WebView's identity hash, and the unknown id 99 returns
    // null.
    assertEquals(listOf(TrackedWebViewState(1, hash)), dart.call("ClarityWebViewHostApi.registerWebView", 1L))
    assertEquals(listOf(null), dart.call("ClarityWebViewHostApi.registerWebView", 99L))
    dart.webView.loadUrl("https://shop.example.com/")
    // send starts the call without waiting. The page then answers "2", which parseResult maps to
    // ACTIVE, and await returns the reply.
    val active = dart.send("ClarityWebViewHostApi.evaluateState", 1L, false)
    dart.page("\"2\"")
    assertEquals(listOf(ClarityResult.ACTIVE), dart.await(active))
    assertEquals(listOf(listOf(TrackedWebViewState(1, hash))), dart.call("ClarityWebViewHostApi.getActiveHandles"))
    val cleared = dart.send("ClarityWebViewHostApi.clearClarity", 1L)
    // Clearing runs clearClarity() in the page, and the reply comes only after the page answers.
    assertEquals("clearClarity();", dart.page("null"))
    assertEquals(listOf(null), dart.await(cleared))

    // A view that the engine no longer holds is released.
    dart.engine.platformViewsController.views.remove(1)
    // Once the engine drops view 1, it leaves the active handles and evaluateState replies [null].
    assertEquals(listOf(emptyList<Any>()), dart.call("ClarityWebViewHostApi.getActiveHandles"))
    assertEquals(listOf(null), dart.call("ClarityWebViewHostApi.evaluateState", 1L, false))

    // Removing the plug-in detaches it, so the cleared channel gives a null reply.
    dart.engine.plugins.removeAll()
    assertNull(dart.call("ClarityWebViewHostApi.getActiveHandles"))
  }

  @Test
  fun eventStreams() {
    val events = mutableListOf<Any?>()
    // Both streams feed one list, so message and error events are checked in arrival order.
    dart.listen("webViewMessage") { events.add(it) }
    dart.listen("webViewError") { events.add(it) }
    applyConfig()
    dart.call("ClarityWebViewHostApi.registerWebView", 1L)
    dart.webView.loadUrl("https://shop.example.com/")
    dart.send("ClarityWebViewHostApi.evaluateState", 1L, true)
    // The page answers "0" to the probe. The next answer, "error: boom", is read as the injection
    // result and arrives as the second event, tagged inject.
    dart.page("\"0\"")
    dart.page("\"error: boom\"")
    // A URL containing /checkout matches the config's rule, so the next evaluation reports
    // NOT_ALLOWED.
    dart.webView.loadUrl("https://shop.example.com/checkout")
    dart.call("ClarityWebViewHostApi.evaluateState", 1L, true)

    // Pulls the state name out of each message's JSON, the form that buildStateMessage writes.
    val states = events.filterIsInstance<WebViewMessageEventData>().map { Regex("\"state\":\"(\\w+)\"").find(it.data)!!.groupValues[1] }
    assertEquals(listOf("LOADING", "NOT_ALLOWED"), states)
    assertEquals(WebViewErrorEventData("inject", "view 1: \"error: boom\""), events[1])
    // Every message event carries view id 1 and the test WebView's identity hash.
    assertTrue(events.filterIsInstance<WebViewMessageEventData>().all { it.platformViewId == 1L && it.webViewIdentityHash == hash })
  }
}
