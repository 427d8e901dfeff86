/*
 * Shared helpers for the channel types: wrapError builds the three-element error reply, and
 * deepEquals compares message lists structurally.
 */
package clarity.pigeon.messages

import android.util.Log

/**
 * Helpers shared by the generated classes: the error reply and deep equality.
 */
object PigeonUtils {
    /**
     * The error form of a reply: the exception's class name, its message and details.
     */
    fun wrapError(exception: Throwable): List<Any?> {
        // The elements are code, message and details. For example,
        // IllegalStateException("offline") gives "IllegalStateException" and then
        // "java.lang.IllegalStateException: offline", which is what the plug-in test checks.
        return listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
        )
    }

    /**
     * Lists, arrays and maps are compared element by element; anything else with equals.
     */
    fun deepEquals(a: Any?, b: Any?): Boolean {
        // Arrays are compared by content, because == on arrays compares references.
        if (a is Array<*> && b is Array<*>) {
            return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
        }
        // Lists of different sizes are unequal at once; otherwise elements are compared pairwise,
        // recursing into nested containers.
        if (a is List<*> && b is List<*>) {
            return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
        }
        if (a is Map<*, *> && b is Map<*, *>) {
            // Equal sizes, plus every key of a being found in b, make the key sets equal. Values
            // are then compared recursively.
            return a.size == b.size && a.all { (key, value) -> b.containsKey(key) && deepEquals(value, b[key]) }
        }
        return a == b
    }
}
