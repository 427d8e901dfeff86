/*
 * Tracks WebViews hosted as platform views, keyed by their Int view id, and runs a JavaScript
 * probe that decides whether the Clarity script must be injected, needs a message channel, or was
 * skipped. registerWebView or getActiveHandles first resolve the view through engineProvider and
 * record a WebViewEntry; evaluateState then throttles and posts evaluateClarityState to the view's
 * thread, whose result updates the entry's state, attaches or releases its channel through
 * ChannelManager, and forwards state changes and page messages to messageCallback.
 * ClarityConfigStore holds the shared injection config, and reset drops every entry and callback.
 */
package app.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import clarity.pigeon.messages.ClarityResult
import clarity.pigeon.messages.ClarityState
import clarity.pigeon.messages.TrackedWebViewState
import clarity.pigeon.messages.WebViewErrorEventData
import clarity.pigeon.messages.WebViewInjectionConfig
import clarity.pigeon.messages.WebViewMessageEventData
import java.lang.ref.WeakReference

/** Manages the registered WebView instances. */
internal class ClarityWebViewManager(
    context: Context,
    private val engineProvider: EngineProvider
) {
  /**
   * Entries hold only a weak reference to the view, so an entry whose WebView was collected is
   * dropped the next time it is looked up or listed.
   */
  private val webViews = mutableMapOf<Int, WebViewEntry>()
  private val mainHandler = Handler(Looper.getMainLooper())
  private val stateTracker = ViewStateTracker(context)

  @Volatile private var messageCallback: ((WebViewMessageEventData) -> Unit)? = null
  @Volatile private var errorCallback: ((WebViewErrorEventData) -> Unit)? = null

  fun applyConfig(config: WebViewInjectionConfig) = ClarityConfigStore.update(config)

  fun setMessageCallback(callback: ((WebViewMessageEventData) -> Unit)?) {
    messageCallback = callback
  }

  fun setErrorCallback(callback: ((WebViewErrorEventData) -> Unit)?) {
    errorCallback = callback
  }

  fun registerWebView(viewId: Long): TrackedWebViewState? {
    // Ids arrive as Long but platform views use Int, so an id such as 3000000000 is rejected
    // instead of being truncated.
    if (viewId !in Int.MIN_VALUE..Int.MAX_VALUE) return null
    val id = viewId.toInt()
    val view = findWebView(id)
    if (view == null) {
      removeWebView(id)
      return null
    }

    var entry = webViews[id]
    // A different WebView under the same id means the platform view was replaced; the old entry's
    // channel is released and a fresh entry with the new identity hash takes its place.
    if (entry == null || entry.weakReference.get() !== view) {
      entry?.let(ChannelManager::release)
      entry = WebViewEntry(
          weakReference = WeakReference(view),
          viewHash = System.identityHashCode(view)
      )
      webViews[id] = entry
    }

    return createHandle(id, entry.viewHash)
  }

  fun evaluateState(viewId: Long, debugLogs: Boolean, callback: (ClarityResult?) -> Unit) {
    if (viewId !in Int.MIN_VALUE..Int.MAX_VALUE) {
      callback(null)
      return
    }
    val id = viewId.toInt()
    val entry = webViews[id]
    val view = entry?.weakReference?.get()
    if (entry == null || view == null) {
      removeWebView(id)
      callback(null)
      return
    }

    val config = ClarityConfigStore.current()
    if (config == null) {
      callback(ClarityResult.NOT_READY)
      return
    }

    val now = SystemClock.uptimeMillis()
    val lastTimestamp = entry.lastEvaluationTime
    // Calls within 5000 ms of the last evaluation return UNDEFINED without touching the view:
    // evaluated at 10000, a call at 13000 is throttled and one at 15000 runs. The timestamp is
    // cleared once a probe or injection finishes, so the window only holds while that work is
    // pending.
    if (lastTimestamp != null && (now - lastTimestamp) < 5000) {
      callback(ClarityResult.UNDEFINED)
      return
    }
    entry.lastEvaluationTime = now

    // WebView methods must run on the view's UI thread, so the evaluation is posted rather than
    // run inline.
    view.post { evaluateClarityState(view, config, viewId = id, debugLogs, callback) }
  }

  fun getActiveHandles(): List<TrackedWebViewState> {
    if (webViews.isEmpty()) return emptyList()
    val result = ArrayList<TrackedWebViewState>(webViews.size)
    val iterator = webViews.entries.iterator()
    while (iterator.hasNext()) {
      val (viewId, entry) = iterator.next()
      val view = entry.weakReference.get()
      val current = findWebView(viewId)
      // Entries are pruned, with their channels released, when the view was collected or the id
      // now resolves to another WebView, so only live, unchanged views get a handle.
      if (view == null || current == null || current !== view) {
        ChannelManager.release(entry)
        iterator.remove()
      } else {
        result.add(createHandle(viewId, entry.viewHash))
      }
    }
    return result
  }

  fun clearClarity(viewId: Long, callback: () -> Unit) {
    if (viewId !in Int.MIN_VALUE..Int.MAX_VALUE) {
      callback()
      return
    }
    val id = viewId.toInt()
    val entry = webViews[id]
    val view = entry?.weakReference?.get()
    if (entry == null || view == null) {
      callback()
      return
    }

    view.post {
      clearClarityAsync(view, id, callback)
    }
  }

  fun reset() {
    messageCallback = null
    errorCallback = null
    for (entry in webViews.values) {
      ChannelManager.release(entry)
    }
    webViews.clear()
  }

  /**
   * Clears any injected script, drops the channel and reports NOT_ALLOWED; a failing JavaScript
   * call is ignored so the bookkeeping still happens.
   */
  private fun markNotAllowed(
      viewId: Int,
      view: WebView,
      url: String?
  ) {
    runCatching { view.evaluateJavascript("clearClarity();", null) }
    releaseChannel(viewId)
    setState(viewId, url, ClarityState.NOT_ALLOWED)
    clearTimestamp(viewId)
  }

  private fun setState(viewId: Int, url: String?, state: ClarityState) {
    val entry = webViews[viewId] ?: return
    // Unchanged state and url emit nothing, so repeated evaluations of the same page do not flood
    // the message callback.
    if (entry.state == state && entry.url == url) return
    entry.state = state
    entry.url = url
    val callback = messageCallback ?: return
    val json = ClarityScripts.buildStateMessage(viewId, url, state, System.currentTimeMillis())
    try {
      callback(WebViewMessageEventData(viewId.toLong(), entry.viewHash.toLong(), json, System.currentTimeMillis()))
    } catch (ignored: Throwable) {
    }
  }

  private fun evaluateClarityState(
      view: WebView,
      config: WebViewInjectionConfig,
      viewId: Int,
      debugLogs: Boolean,
      callback: (ClarityResult?) -> Unit
  ) {
    var url: String? = null
    try {
      url = view.url
    } catch (ignored: Throwable) {
    }
    try {
      if (config.disableCapture) {
        markNotAllowed(viewId, view, url)
        callback(ClarityResult.NOT_ALLOWED)
        return
      }
      if (!WebViewUrlChecker.shouldAllowUrl(config, url)) {
        markNotAllowed(viewId, view, url)
        callback(ClarityResult.NOT_ALLOWED)
        return
      }
      // The probe returns a code string depending on whether window.clarity is present with v
      // other than -1, whether window.clarityhybrid exists, or otherwise what clarityhybrid
      // reports for state; stateTracker.parseResult turns it into a ClarityResult.
      val script =
          "(function() {" +
              "if(window[\"clarity\"] && window[\"clarity\"][\"v\"] != \"-1\" ) return \"4\";" +
              "else if(!window[\"clarityhybrid\"]) return \"0\";" +
              "else return window[\"clarityhybrid\"](\"state\");" +
              "})();"
      view.evaluateJavascript(script) { rawValue ->
        val result = stateTracker.parseResult(rawValue)
        try {
          when (result) {
            // UNDEFINED starts injection; the throttle timestamp stays set until injection
            // completes, keeping further evaluations out meanwhile.
            ClarityResult.UNDEFINED -> {
              releaseChannel(viewId)
              setState(viewId, url, ClarityState.LOADING)
              stateTracker.inject(
                  view,
                  viewId,
                  config,
                  debugLogs,
                  onError = ::reportError,
                  onComplete = { clearTimestamp(viewId) }
              )
            }
            // WAITING_CHANNEL attaches a message channel whose messages are forwarded with this
            // entry's identity hash.
            ClarityResult.WAITING_CHANNEL -> waitForChannel(viewId, view)
            ClarityResult.SKIPPED -> setState(viewId, url, ClarityState.SKIPPED)
            else -> Unit
          }
        } finally {
          if (result != ClarityResult.UNDEFINED) {
            clearTimestamp(viewId)
          }
        }
        callback(result)
      }
    } catch (throwable: Throwable) {
      // Only synchronous failures, such as evaluateJavascript throwing, land here; the JavaScript
      // callback runs later, outside this try.
      clearTimestamp(viewId)
      callback(ClarityResult.ERROR)
    }
  }

  private fun waitForChannel(viewId: Int, view: WebView) {
    val entry = webViews[viewId] ?: return
    val viewHash = entry.viewHash
    ChannelManager.attach(
        webView = view,
        entry = entry,
        mainHandler = mainHandler,
        onError = { scriptName, throwable -> reportError(scriptName, throwable) },
        onMessage = { data, timestamp -> emitMessage(viewId, viewHash, data, timestamp) }
    )
  }

  private fun releaseChannel(viewId: Int) {
    val entry = webViews[viewId] ?: return
    ChannelManager.release(entry)
  }

  private fun emitMessage(viewId: Int, viewHash: Int, message: String, timestamp: Long) {
    val callback = messageCallback ?: return
    runCatching {
      callback(
          WebViewMessageEventData(
              viewId.toLong(),
              viewHash.toLong(),
              message,
              timestamp
          )
      )
    }
  }

  private fun clearTimestamp(viewId: Int) {
    webViews[viewId]?.lastEvaluationTime = null
  }

  /**
   * Accepts the platform view itself or a direct WebView child of a ViewGroup; deeper descendants
   * are not searched, and the first direct WebView child wins.
   */
  fun findWebView(viewId: Int): WebView? {
    val platformView = findView(viewId) ?: return null
    if (platformView is WebView) return platformView
    if (platformView is ViewGroup) {
      repeat(platformView.childCount) { index ->
        val child = platformView.getChildAt(index)
        if (child is WebView) return child
      }
    }
    return null
  }

  private fun findView(viewId: Int): View? {
    return try {
      // A missing engine, registry or view, or any exception from the lookup, all yield null.
      engineProvider.platformViews()?.getPlatformViewById(viewId)
    } catch (ignored: Throwable) {
      null
    }
  }

  private fun createHandle(viewId: Int, viewHash: Int): TrackedWebViewState =
      TrackedWebViewState(viewId.toLong(), viewHash.toLong())

  private fun removeWebView(viewId: Int) {
    val entry = webViews.remove(viewId) ?: return
    ChannelManager.release(entry)
  }

  private fun reportError(scriptName: String, throwable: Throwable) {
    val callback = errorCallback ?: return
    runCatching {
      callback(
          WebViewErrorEventData(
              context = scriptName,
              message = throwable.message ?: throwable.toString()
          )
      )
    }
  }

  /**
   * Whether the script ran or evaluateJavascript threw, the channel and timestamp are reset and
   * callback always runs; stored state and url are cleared only on the success path.
   */
  private fun clearClarityAsync(
      view: WebView,
      viewId: Int,
      callback: () -> Unit
  ) {
    try {
      view.evaluateJavascript("clearClarity();") {
        releaseChannel(viewId)
        webViews[viewId]?.state = null
        webViews[viewId]?.url = null
        clearTimestamp(viewId)
        callback()
      }
    } catch (ignored: Throwable) {
      releaseChannel(viewId)
      clearTimestamp(viewId)
      callback()
    }
  }
}
