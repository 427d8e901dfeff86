/*
 * Mutable record of one tracked WebView. The weak reference lets the view be collected while it is
 * tracked, so readers must handle a cleared reference. viewHash holds the identity hash that is
 * reported to Dart.
 */
package app.webview

import android.webkit.WebMessagePort
import android.webkit.WebView
import clarity.pigeon.messages.ClarityState
import java.lang.ref.WeakReference

/** One registered WebView: its last evaluation, reported state and URL, and the app's page port. */
internal class WebViewEntry(val weakReference: WeakReference<WebView>, val viewHash: Int) {
  var lastEvaluationTime: Long? = null
  var state: ClarityState? = null
  var url: String? = null
  var port: WebMessagePort? = null
}
