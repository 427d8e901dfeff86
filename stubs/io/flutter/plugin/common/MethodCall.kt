// Stand-in for Flutter's embedding (not served by any registry): a method name and its arguments.
package io.flutter.plugin.common

/**
 * Lacks Flutter's argument(key) and hasArgument accessors.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
