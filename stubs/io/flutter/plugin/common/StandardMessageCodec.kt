// Stand-in for Flutter's embedding (not served by any registry): encodes null, booleans, integers
// (read back as Long), doubles, strings, lists and maps, each behind a type byte; subclasses add
// their own types through writeValue and readValueOfType.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class StandardMessageCodec : MessageCodec<Any?> {
  override fun encodeMessage(message: Any?): ByteBuffer? {
    if (message == null) return null
    val stream = ByteArrayOutputStream()
    writeValue(stream, message)
    return ByteBuffer.wrap(stream.toByteArray())
  }

  override fun decodeMessage(message: ByteBuffer?): Any? {
    if (message == null) return null
    val value = readValue(message.order(ByteOrder.LITTLE_ENDIAN))
    require(!message.hasRemaining()) { "Message corrupted" }
    return value
  }

  open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      null -> stream.write(NULL)
      true -> stream.write(TRUE)
      false -> stream.write(FALSE)
      is Byte, is Short, is Int, is Long -> {
        // Int, Short and Byte also go out as eight-byte longs, where Flutter's codec writes a
        // four-byte int.
        stream.write(LONG)
        writeBytes(stream, 8) { putLong((value as Number).toLong()) }
      }
      is Float, is Double -> {
        stream.write(DOUBLE)
        // No padding precedes the double, where Flutter's codec aligns it to eight bytes.
        writeBytes(stream, 8) { putDouble((value as Number).toDouble()) }
      }
      is String -> {
        stream.write(STRING)
        val bytes = value.toByteArray(Charsets.UTF_8)
        // Lengths always take four bytes, where Flutter's codec uses a one-, three- or five-byte
        // size.
        writeBytes(stream, 4) { putInt(bytes.size) }
        stream.write(bytes)
      }
      is List<*> -> {
        stream.write(LIST)
        writeBytes(stream, 4) { putInt(value.size) }
        value.forEach { writeValue(stream, it) }
      }
      is Map<*, *> -> {
        stream.write(MAP)
        writeBytes(stream, 4) { putInt(value.size) }
        value.forEach { (k, v) ->
          writeValue(stream, k)
          writeValue(stream, v)
        }
      }
      else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
    }
  }

  fun readValue(buffer: ByteBuffer): Any? {
    require(buffer.hasRemaining()) { "Message corrupted" }
    return readValueOfType(buffer.get(), buffer)
  }

  open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
      when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        LONG -> buffer.getLong()
        DOUBLE -> buffer.getDouble()
        STRING -> ByteArray(buffer.getInt()).also { buffer.get(it) }.toString(Charsets.UTF_8)
        LIST -> List(buffer.getInt()) { readValue(buffer) }
        MAP -> HashMap<Any?, Any?>().also { map -> repeat(buffer.getInt()) { map[readValue(buffer)] = readValue(buffer) } }
        else -> throw IllegalArgumentException("Message corrupted")
      }

  private fun writeBytes(stream: ByteArrayOutputStream, size: Int, put: ByteBuffer.() -> Unit) {
    stream.write(ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(put).array())
  }

  private companion object {
    const val NULL = 0
    const val TRUE = 1
    const val FALSE = 2
    const val LONG = 4
    const val DOUBLE = 6
    const val STRING = 7
    const val LIST = 12
    const val MAP = 13
  }
}
