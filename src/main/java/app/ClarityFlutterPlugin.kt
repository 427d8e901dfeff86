/*
 * Connects the Flutter engine to the host side. On attach it builds one ClarityWebViewManager and
 * registers the device, advertising-id, network, platform-view and WebView handlers and two event
 * streams on the engine's messenger. On detach it clears the host APIs and resets the manager. The
 * same manager serves the classifyView handler, the WebViews adapter and both stream handlers, so
 * every Dart call and every stream reaches the views it tracks. Device and Network read system
 * services through the application context on each call and cache nothing between calls.
 */
package app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings
import app.webview.ClarityWebViewManager
import clarity.pigeon.messages.ClarityResult
import clarity.pigeon.messages.DeviceHostApi
import clarity.pigeon.messages.DeviceInfo
import clarity.pigeon.messages.GaidHostApi
import clarity.pigeon.messages.NetworkHostApi
import clarity.pigeon.messages.PackageInfo
import clarity.pigeon.messages.PlatformViewHostApi
import clarity.pigeon.messages.TrackedWebViewState
import clarity.pigeon.messages.ViewClassification
import clarity.pigeon.messages.ViewRect
import clarity.pigeon.messages.WebViewErrorStreamHandler
import clarity.pigeon.messages.WebViewHostApi
import clarity.pigeon.messages.WebViewInjectionConfig
import clarity.pigeon.messages.WebViewMessageStreamHandler
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel

/** The plug-in that the Flutter engine loads: registers the host APIs and the event streams. */
class ClarityFlutterPlugin : FlutterPlugin {
  /**
   * Kept so onDetachedFromEngine can reset the manager built at attach. It is null before attach
   * and after detach.
   */
  private var manager: ClarityWebViewManager? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val context = binding.applicationContext
    val messenger = binding.binaryMessenger
    val views = binding.flutterEngine.platformViewsController
    // The trailing lambda gives the manager this engine's platform views controller whenever it
    // asks for it.
    val manager = ClarityWebViewManager(context) { views }
    this.manager = manager
    DeviceHostApi.setUp(messenger, Device(context))
    GaidHostApi.setUp(
        messenger,
        object : GaidHostApi {
          // orEmpty turns a null id into an empty string, so Dart always receives a String.
          override fun getGaid() = AdvertisingIdClient.getAdvertisingIdInfo(context).getId().orEmpty()
        })
    NetworkHostApi.setUp(messenger, Network(context))
    PlatformViewHostApi.setUp(
        messenger,
        object : PlatformViewHostApi {
          // The checks run in order. An id the engine has no platform view for is UNKNOWN even if
          // the manager still tracks it. A known view is WEB_VIEW only when the manager finds a
          // WebView for it, and OTHER otherwise. In the test, id 99 gives UNKNOWN and id 2 gives
          // OTHER.
          override fun classifyView(platformViewId: Long, rect: ViewRect): ViewClassification {
            // Dart ints arrive as Long, but the engine's lookup and the manager's lookup take an
            // Int.
            val id = platformViewId.toInt()
            return when {
              views.getPlatformViewById(id) == null -> ViewClassification.UNKNOWN
              manager.findWebView(id) != null -> ViewClassification.WEB_VIEW
              else -> ViewClassification.OTHER
            }
          }
        })
    WebViewHostApi.setUp(messenger, WebViews(manager))
    WebViewMessageStreamHandler.setUp(
        messenger,
        object : WebViewMessageStreamHandler() {
          // While Dart listens, each message the manager emits goes to the sink. Cancel passes
          // null so that nothing more is sent to a closed sink.
          override fun onListen(arguments: Any?, sink: EventChannel.EventSink) =
              manager.setMessageCallback { sink.success(it) }

          override fun onCancel(arguments: Any?) = manager.setMessageCallback(null)
        })
    WebViewErrorStreamHandler.setUp(
        messenger,
        object : WebViewErrorStreamHandler() {
          // Mirrors the message stream: errors reach the sink only between listen and cancel.
          override fun onListen(arguments: Any?, sink: EventChannel.EventSink) =
              manager.setErrorCallback { sink.success(it) }

          override fun onCancel(arguments: Any?) = manager.setErrorCallback(null)
        })
  }

  /**
   * Passing null removes each host channel's handler, so later Dart calls get no reply. The test
   * sees a null reply from getActiveHandles after the plug-in is removed.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val messenger = binding.binaryMessenger
    DeviceHostApi.setUp(messenger, null)
    GaidHostApi.setUp(messenger, null)
    NetworkHostApi.setUp(messenger, null)
    PlatformViewHostApi.setUp(messenger, null)
    WebViewHostApi.setUp(messenger, null)
    // The manager built at attach is reset, then the reference is dropped, so a later attach
    // starts from a new manager.
    manager?.reset()
    manager = null
  }

  private class Device(private val context: Context) : DeviceHostApi {
    /**
     * sdkInt is widened to Long because DeviceInfo carries it as Long.
     */
    override fun getDeviceInfo() =
        DeviceInfo(Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, Build.VERSION.SDK_INT.toLong())

    override fun getPackageInfo(): PackageInfo {
      val packageManager = context.packageManager
      val info = packageManager.getPackageInfo(context.packageName, 0)
      val label = context.applicationInfo.loadLabel(packageManager).toString()
      // A null versionName becomes an empty string. longVersionCode fills the Long build number.
      return PackageInfo(context.packageName, label, info.versionName.orEmpty(), info.longVersionCode)
    }

    override fun getCacheDirectory(): String = context.cacheDir.absolutePath

    override fun getUserAgent(): String = WebSettings.getDefaultUserAgent(context)
  }

  private class Network(private val context: Context) : NetworkHostApi {
    /**
     * Returns one label per transport of the active network, in TRANSPORTS order. For example,
     * Wi-Fi plus VPN gives ["wifi", "vpn"]. No active network, or no capabilities for it, gives
     * ["none"]. A network with none of the listed transports gives an empty list.
     */
    override fun getConnectivityStatus(): List<Any?> {
      val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
      val capabilities =
          connectivity.activeNetwork?.let { connectivity.getNetworkCapabilities(it) } ?: return listOf("none")
      return TRANSPORTS.filterKeys { capabilities.hasTransport(it) }.values.toList()
    }

    private companion object {
      /**
       * mapOf keeps insertion order, and that order sets the order of labels in the reply.
       */
      val TRANSPORTS =
          mapOf(
              NetworkCapabilities.TRANSPORT_WIFI to "wifi",
              NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
              NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
              NetworkCapabilities.TRANSPORT_VPN to "vpn",
              NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth")
    }
  }

  /**
   * Adapts the manager to the generated WebViewHostApi. Both callback methods always report
   * success and pass the manager's value, possibly null, straight through.
   */
  private class WebViews(private val manager: ClarityWebViewManager) : WebViewHostApi {
    override fun applyConfig(config: WebViewInjectionConfig) = manager.applyConfig(config)

    override fun registerWebView(platformViewId: Long): TrackedWebViewState? =
        manager.registerWebView(platformViewId)

    override fun evaluateState(platformViewId: Long, debugLogs: Boolean, callback: (Result<ClarityResult?>) -> Unit) =
        manager.evaluateState(platformViewId, debugLogs) { callback(Result.success(it)) }

    override fun getActiveHandles(): List<TrackedWebViewState> = manager.getActiveHandles()

    override fun clearClarity(platformViewId: Long, callback: (Result<Unit>) -> Unit) =
        manager.clearClarity(platformViewId) { callback(Result.success(Unit)) }
  }
}
