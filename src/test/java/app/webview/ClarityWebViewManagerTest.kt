/*
 * Tests ClarityWebViewManager and its URL and result helpers on the Dart helper's engine and
 * WebView. Each test starts from an empty config store, with view 1 registered and both callbacks
 * collecting into lists; an evaluation loads a URL, asks the manager for the state, answers the
 * scripts as the page would and runs the looper, then reads the result, messages and errors.
 */
package app.webview

import android.webkit.WebMessage
import app.Dart
import clarity.pigeon.messages.ClarityResult
import clarity.pigeon.messages.UrlFilterDto
import clarity.pigeon.messages.UrlFilterType
import clarity.pigeon.messages.WebViewErrorEventData
import clarity.pigeon.messages.WebViewInjectionConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClarityWebViewManagerTest {
  private val dart = Dart()
  /**
   * The manager reaches the engine's platform views through this lambda.
   */
  private val manager = ClarityWebViewManager(dart.activity) { dart.engine.platformViewsController }
  private val messages = mutableListOf<String>()
  private val errors = mutableListOf<WebViewErrorEventData>()

  private fun config(
      disableCapture: Boolean = false,
      allowed: List<UrlFilterDto> = listOf(UrlFilterDto("https://shop.example.com/", UrlFilterType.STARTS_WITH)),
      denied: List<UrlFilterDto> = listOf(UrlFilterDto("/checkout", UrlFilterType.CONTAINS))
  ) = WebViewInjectionConfig(listOf(".card"), listOf(".public"), true, disableCapture, allowed, denied)

  /** Evaluates view 1 on [url]; the page gives [answers] in turn. */
  private fun evaluate(url: String, vararg answers: String): ClarityResult? {
    dart.webView.loadUrl(url)
    var result: ClarityResult? = null
    manager.evaluateState(1, false) { result = it }
    answers.forEach { dart.page(it) }
    dart.idle()
    return result
  }

  init {
    // The store is reached statically, so it is cleared here so that one test's config does not
    // carry into the next.
    ClarityConfigStore.update(null)
    manager.registerWebView(1)
    manager.setMessageCallback { messages.add(it.data) }
    manager.setErrorCallback { errors.add(it) }
  }

  @Test
  fun urlRules() {
    val config = config()
    assertTrue(WebViewUrlChecker.shouldAllowUrl(config, "https://shop.example.com/home"))
    assertFalse(WebViewUrlChecker.shouldAllowUrl(config, "https://other.example.com/"))
    // The address matches the allow rule, but the deny rule wins because it contains /checkout.
    assertFalse(WebViewUrlChecker.shouldAllowUrl(config, "https://shop.example.com/checkout"))
    // The deny rule is expected to hold even for a local file address, while the allow list is not
    // applied to local ones.
    assertFalse(WebViewUrlChecker.shouldAllowUrl(config, "file:///checkout"))
    // null, empty and local addresses are expected to pass though none starts with the allowed
    // prefix.
    for (passes in listOf(null, "", "file:///index.html", "about:blank", "http://localhost/x", "https://appassets.androidplatform.net/a")) {
      assertTrue(passes, WebViewUrlChecker.shouldAllowUrl(config, passes))
    }
    // An exact "*" and an empty allow list both admit any address.
    assertTrue(WebViewUrlChecker.shouldAllowUrl(config(allowed = listOf(UrlFilterDto("*", UrlFilterType.IS_EXACTLY))), "https://any.example.com/"))
    assertTrue(WebViewUrlChecker.shouldAllowUrl(config(allowed = emptyList()), "https://any.example.com/"))
    val exact = config(allowed = listOf(UrlFilterDto("https://a.example.com/", UrlFilterType.IS_EXACTLY), UrlFilterDto(".html", UrlFilterType.ENDS_WITH)))
    assertTrue(WebViewUrlChecker.shouldAllowUrl(exact, "https://a.example.com/"))
    assertTrue(WebViewUrlChecker.shouldAllowUrl(exact, "https://b.example.com/x.html"))
    assertFalse(WebViewUrlChecker.shouldAllowUrl(exact, "https://a.example.com/x"))
  }

  @Test
  fun parseResult() {
    val tracker = ViewStateTracker(dart.activity)
    // Raw answers are JSON texts as the WebView returns them; "3", the JSON literal null and a
    // null value all map to ERROR.
    val expected = mapOf("\"0\"" to ClarityResult.UNDEFINED, "\"1\"" to ClarityResult.WAITING_CHANNEL, "\"2\"" to ClarityResult.ACTIVE,
        "\"4\"" to ClarityResult.SKIPPED, "\"3\"" to ClarityResult.ERROR, "null" to ClarityResult.ERROR, null to ClarityResult.ERROR)
    expected.forEach { (raw, result) -> assertEquals(raw, result, tracker.parseResult(raw)) }
  }

  @Test
  fun evaluateWithoutConfigOrCapture() {
    // No page answer is given here, so NOT_READY has to come without the page's help.
    assertEquals(ClarityResult.NOT_READY, evaluate("https://shop.example.com/home"))
    ClarityConfigStore.update(config(disableCapture = true))
    // With capture disabled an allowed URL is still refused, the page is cleared with
    // clearClarity(); and one message reports NOT_ALLOWED.
    assertEquals(ClarityResult.NOT_ALLOWED, evaluate("https://shop.example.com/home"))
    assertEquals("clearClarity();", shadowOf(dart.webView).lastEvaluatedJavascript)
    assertTrue(messages.single(), messages.single().contains("\"state\":\"NOT_ALLOWED\""))
  }

  @Test
  fun evaluateDeniedUrlAndOwnTag() {
    ClarityConfigStore.update(config())
    assertEquals(ClarityResult.NOT_ALLOWED, evaluate("https://shop.example.com/checkout"))
    assertEquals(ClarityResult.SKIPPED, evaluate("https://shop.example.com/home", "\"4\""))
    assertEquals(listOf("NOT_ALLOWED", "SKIPPED"), messages.map { Regex("\"state\":\"(\\w+)\"").find(it)!!.groupValues[1] })
  }

  @Test
  fun evaluateInjectsThenOpensChannel() {
    ClarityConfigStore.update(config())
    val results = mutableListOf<ClarityResult?>()
    manager.evaluateState(1, true) { results.add(it) }
    // "0" means the page has no script yet, so the manager injects it and reports LOADING.
    dart.page("\"0\"")
    assertTrue(messages.single().contains("\"state\":\"LOADING\""))
    // A second evaluation while the page runs the script is too early.
    manager.evaluateState(1, true) { results.add(it) }
    // The injection's answer here is an error, which the manager reports as an inject error event
    // naming the view.
    val script = dart.page("\"error: ReferenceError\"")
    assertEquals(listOf(ClarityResult.UNDEFINED, ClarityResult.UNDEFINED), results)
    // The injected script carries the config: the .card selector list, and maskContent and debug
    // both true.
    assertTrue(script.contains("[\".card\"]") && script.contains("\"maskContent\":true") && script.contains("\"debug\":true"))
    assertEquals(WebViewErrorEventData("inject", "view 1: \"error: ReferenceError\""), errors.single())

    // "1" means the script waits for its port, so the manager creates a port pair for the channel.
    assertEquals(ClarityResult.WAITING_CHANNEL, evaluate("https://shop.example.com/home", "\"1\""))
    val (appPort, pagePort) = shadowOf(dart.webView).createdPorts.single()
    pagePort.postMessage(WebMessage("{\"type\":\"ready\"}"))
    dart.idle()
    assertEquals("{\"type\":\"ready\"}", messages.last())
    // reset is expected to close the manager's end of the channel.
    manager.reset()
    assertTrue(appPort.isClosed)
  }
}
