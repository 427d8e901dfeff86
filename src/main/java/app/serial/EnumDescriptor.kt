/*
 * Describes an enum for kotlinx.serialization as a descriptor of kind ENUM whose elements are the
 * enum entries, each given its own OBJECT descriptor built the first time any element descriptor
 * is requested. The file suppression lets the class extend PluginGeneratedSerialDescriptor, which
 * the library keeps internal. Equality and hashing go by serial name and element names rather than
 * identity.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.serial

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * EnumDescriptor provides serial descriptor for enums; the descriptors of its
 * entries are created lazily.
 */
internal class EnumDescriptor(name: String, count: Int) :
    PluginGeneratedSerialDescriptor(name, null, count) {
  override val kind: SerialKind = SerialKind.ENUM

  // element descriptors are built on first access
  private val elements = lazy { createElements(count, name, this) }

  fun getElements(): Array<SerialDescriptor> = elements.value

  override fun getElementDescriptor(index: Int): SerialDescriptor = getElements()[index]

  /**
   * Any ENUM-kind descriptor with the same serial name and the same set of element names is equal,
   * whatever its class or element order.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null) return false
    if (other !is SerialDescriptor) return false
    if (other.kind !== SerialKind.ENUM) return false
    if (serialName != other.serialName) return false
    if (elementNames.toSet() != other.elementNames.toSet()) return false
    return true
  }

  override fun hashCode(): Int {
    var result = serialName.hashCode()
    var elementsHash = 1
    for (elementName in elementNames) {
      elementsHash = 31 * elementsHash + elementName.hashCode()
    }
    result = 31 * result + elementsHash
    return result
  }

  override fun toString(): String =
      elementNames.joinToString(", ", "$serialName(", ")")

  companion object {
    // Each element descriptor is named after the enum and the entry, so name Color with entry RED
    // gives Color.RED.
    @OptIn(InternalSerializationApi::class)
    private fun createElements(
        count: Int,
        name: String,
        descriptor: EnumDescriptor
    ): Array<SerialDescriptor> = Array(count) { buildSerialDescriptor("$name.${descriptor.getElementName(it)}", StructureKind.OBJECT) }
  }
}
