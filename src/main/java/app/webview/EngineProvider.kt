/*
 * A fun interface, so a lambda can supply the engine's platform views; null means no engine is
 * attached.
 */
package app.webview

import io.flutter.plugin.platform.PlatformViewsController

/** Gives the engine's platform views, or null when no engine is attached. */
internal fun interface EngineProvider {
  fun platformViews(): PlatformViewsController?
}
