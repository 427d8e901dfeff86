/*
 * Wraps an access-ordered LinkedHashMap: get moves a key to the end, so entries() iterates from
 * least recently used.
 */
package app.util

internal class LruMap(maxSize: Int, loadFactor: Float) {

  private val map = LinkedHashMap<Any, Any>(maxSize, loadFactor, /* accessOrder= */ true)

  fun get(key: Any) = map[key]
  fun entries(): MutableSet<MutableMap.MutableEntry<Any, Any>> = map.entries
  fun isEmpty() = map.isEmpty()
  fun put(key: Any, value: Any) = map.put(key, value)
  fun remove(key: Any) = map.remove(key)
}
