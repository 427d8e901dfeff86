/*
 * Gives a tracked WebView a WebMessage channel. attach closes any port the entry already holds,
 * creates a new pair, listens on the app end, and posts the page end to the page in a "clarity"
 * message. release closes and forgets the stored port. The entry's port field is the only state
 * the two share.
 */
package app.webview

import android.net.Uri
import android.os.Handler
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebView

/** Opens the WebMessage channel between the app and a page, and closes it. */
internal object ChannelManager {
  fun attach(
      webView: WebView,
      entry: WebViewEntry,
      mainHandler: Handler,
      onError: (String, Throwable) -> Unit,
      onMessage: (String, Long) -> Unit
  ) {
    try {
      // Releasing first means a re-attach never leaves an older app port open.
      release(entry)
      val (appPort, pagePort) = webView.createWebMessageChannel()
      // Message callbacks run on the thread of mainHandler.
      appPort.setWebMessageCallback(
          object : WebMessagePort.WebMessageCallback() {
            override fun onMessage(port: WebMessagePort, message: WebMessage) {
              // Messages without string data are dropped. Each delivered message is stamped with
              // the receive time in milliseconds.
              message.data?.let { onMessage(it, System.currentTimeMillis()) }
            }
          },
          mainHandler)
      entry.port = appPort
      // The "*" target origin posts whatever the page's origin is. The page script keeps only the
      // first port it receives.
      webView.postWebMessage(WebMessage("clarity", arrayOf(pagePort)), Uri.parse("*"))
    } catch (throwable: Throwable) {
      // Any failure here, from release, channel creation or posting, is reported under the
      // "channel" tag instead of thrown.
      onError("channel", throwable)
    }
  }

  fun release(entry: WebViewEntry) {
    // A failing close is swallowed, so the port field is always cleared.
    entry.port?.let { runCatching { it.close() } }
    entry.port = null
  }
}
