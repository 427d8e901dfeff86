/*
 * Turns the page's state answer into a ClarityResult and runs the page script in a WebView.
 * Failures are reported through onError under the "inject" tag.
 */
package app.webview

import android.content.Context
import android.webkit.WebView
import clarity.pigeon.messages.ClarityResult
import clarity.pigeon.messages.WebViewInjectionConfig

/** Reads the page's state probe and injects the page script. */
internal class ViewStateTracker(context: Context) {
  /** [raw] is the JSON text that evaluateJavascript hands back, such as "\"1\"". */
  fun parseResult(raw: String?): ClarityResult =
      when (raw?.removeSurrounding("\"")) {
        "0" -> ClarityResult.UNDEFINED
        "1" -> ClarityResult.WAITING_CHANNEL
        "2" -> ClarityResult.ACTIVE
        "4" -> ClarityResult.SKIPPED
        else -> ClarityResult.ERROR
      }

  /**
   * onComplete runs after every script result, even an error string, so the caller always
   * proceeds. When evaluateJavascript itself throws, only onError runs and onComplete never does.
   * For example, a script result of "error: boom" arrives as raw "\"error: boom\"" and is reported
   * for view 1 as view 1: "error: boom", as the plug-in test expects.
   */
  fun inject(
      view: WebView,
      viewId: Int,
      config: WebViewInjectionConfig,
      debugLogs: Boolean,
      onError: (String, Throwable) -> Unit,
      onComplete: () -> Unit
  ) {
    try {
      view.evaluateJavascript(ClarityScripts.pageScript(config, debugLogs)) { raw ->
        if (raw != "\"ok\"") onError(SCRIPT_NAME, IllegalStateException("view $viewId: $raw"))
        onComplete()
      }
    } catch (throwable: Throwable) {
      onError(SCRIPT_NAME, throwable)
    }
  }

  private companion object {
    const val SCRIPT_NAME = "inject"
  }
}
