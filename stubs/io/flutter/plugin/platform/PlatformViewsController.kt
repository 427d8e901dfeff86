// Stand-in for Flutter's embedding (not served by any registry): the engine's platform views,
// held by id in [views].
package io.flutter.plugin.platform

import android.view.View

class PlatformViewsController {
  /**
   * Filled directly; Flutter's controller has no such map and creates views through its factories.
   */
  val views = HashMap<Int, View>()

  fun getPlatformViewById(viewId: Int): View? = views[viewId]
}
