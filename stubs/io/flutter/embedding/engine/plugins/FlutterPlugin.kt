// Stand-in for Flutter's embedding (not served by any registry): the plug-in interface, its
// binding, and the registry that attaches and detaches plug-ins.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
  fun onAttachedToEngine(binding: FlutterPluginBinding)

  fun onDetachedFromEngine(binding: FlutterPluginBinding)

  class FlutterPluginBinding(
      val applicationContext: Context,
      val flutterEngine: FlutterEngine,
      val binaryMessenger: BinaryMessenger
  )
}

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
  private val plugins = mutableListOf<FlutterPlugin>()

  fun add(plugin: FlutterPlugin) {
    // Adds duplicates too; Flutter's registry ignores a plug-in whose class is already added.
    plugins.add(plugin)
    plugin.onAttachedToEngine(binding)
  }

  fun removeAll() {
    plugins.forEach { it.onDetachedFromEngine(binding) }
    plugins.clear()
  }
}
