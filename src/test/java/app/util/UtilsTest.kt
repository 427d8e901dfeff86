/*
 * Tests the serial enum descriptor, the array helpers and LruMap; the file-level suppression lets
 * it call members that are otherwise not visible to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import app.serial.EnumDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class UtilsTest {
  private fun colors(vararg names: String) = EnumDescriptor("Color", names.size).apply { names.forEach { addElement(it) } }

  @Test
  fun enumDescriptor() {
    val colors = colors("RED", "GREEN")
    assertEquals(SerialKind.ENUM, colors.kind)
    assertEquals("Color.GREEN", colors.getElementDescriptor(1).serialName)
    assertEquals(StructureKind.OBJECT, colors.getElementDescriptor(1).kind)
    // Equality and hashCode are expected to ignore the order of the names but not which names
    // there are.
    assertEquals(colors("GREEN", "RED"), colors)
    assertEquals(colors("RED", "GREEN").hashCode(), colors.hashCode())
    assertNotEquals(colors("RED", "BLUE"), colors)
    assertFalse(colors.equals(colors.getElementDescriptor(0)))
    assertEquals("Color(RED, GREEN)", colors.toString())
  }

  @Test
  fun arrayUtils() {
    val ints = intArrayOf(1, 3, 5, 7, 0)
    // Only the first four slots count, so the trailing 0 is ignored; 5 sits at index 2.
    assertEquals(2, ArrayUtils.binarySearchInt(ints, 4, 5))
    // A miss gives the inverted insertion point: 4 belongs before 5 at index 2, hence 2.inv(),
    // which is -3.
    assertEquals(2.inv(), ArrayUtils.binarySearchInt(ints, 4, 4))
    assertEquals(4.inv(), ArrayUtils.binarySearchInt(ints, 4, 9))
    val longs = longArrayOf(-5L, 10L, 20L)
    assertEquals(0, ArrayUtils.binarySearchLong(longs, 3, -5L))
    assertEquals(1.inv(), ArrayUtils.binarySearchLong(longs, 3, 0L))
    assertEquals(20, ArrayUtils.idealByteSize(5))
    assertEquals(52, ArrayUtils.idealByteSize(21))
    assertEquals(13, ArrayUtils.idealIntSize(6))
    assertEquals(6, ArrayUtils.idealLongSize(4))
  }

  @Test
  fun lruMapKeepsAccessOrder() {
    val map = LruMap(4, 0.75f)
    map.put("a", 1)
    map.put("b", 2)
    map.put("c", 3)
    // Reading "a" makes it the most recent entry, so after "b" is removed entries lists "c" then
    // "a", oldest first.
    map.get("a")
    map.remove("b")
    assertEquals(listOf("c", "a"), map.entries().map { it.key })
  }
}
