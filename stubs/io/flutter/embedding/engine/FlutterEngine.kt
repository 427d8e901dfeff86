// Stand-in for Flutter's engine (the host program is not rebuilt): it links the platform's
// messenger ([dartExecutor]) with Dart's ([dart], which an example or a test drives as Dart would),
// holds the platform views and attaches plug-ins.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.platform.PlatformViewsController

/**
 * Unlike Flutter's engine, the constructor loads no native library and runs no Dart code.
 */
class FlutterEngine(context: Context) {
  val dartExecutor = DartMessenger()
  val dart = DartMessenger(dartExecutor)
  val platformViewsController = PlatformViewsController()
  val plugins =
      PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, this, dartExecutor))
}
