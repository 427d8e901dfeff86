/*
 * Extends Flutter's standard codec with type bytes 129 to 140 for this API's enums and message
 * classes; any other value uses the standard encoding. Reading and writing must map each type to
 * the same byte, since the receiver decodes by that byte alone.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Writes every enum as its raw value and every message class as its list form, each behind its
 * own type byte, and reads them back.
 */
class ApiCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
        // Masking with 0xff turns the signed byte into 0..255, so a byte written as 129 (read as
        // -127) compares correctly.
        val typeCode = type.toInt() and 0xff
        if (typeCode < 129 || typeCode > 140) {
            return super.readValueOfType(type, buffer)
        }
        // The payload after the type byte is an ordinary standard value. A null payload yields
        // null without reaching the factories.
        val value = readValue(buffer) ?: return null
        return when (typeCode) {
            // Enums arrive as Long raw values. A raw value that no constant has gives null from
            // ofRaw.
            129 -> UrlFilterType.ofRaw((value as Long).toInt())
            130 -> ClarityState.ofRaw((value as Long).toInt())
            131 -> ClarityResult.ofRaw((value as Long).toInt())
            132 -> ViewClassification.ofRaw((value as Long).toInt())
            133 -> ViewRect.fromList(value as List<Any?>)
            134 -> UrlFilterDto.fromList(value as List<Any?>)
            135 -> WebViewInjectionConfig.fromList(value as List<Any?>)
            136 -> TrackedWebViewState.fromList(value as List<Any?>)
            137 -> WebViewMessageEventData.fromList(value as List<Any?>)
            138 -> WebViewErrorEventData.fromList(value as List<Any?>)
            139 -> DeviceInfo.fromList(value as List<Any?>)
            else -> PackageInfo.fromList(value as List<Any?>)
        }
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Enums are written as their raw Int and classes as their toList. For example,
        // ClarityResult.ACTIVE becomes byte 131 followed by the standard encoding of 2.
        val (typeCode, content) = when (value) {
            is UrlFilterType -> 129 to value.raw
            is ClarityState -> 130 to value.raw
            is ClarityResult -> 131 to value.raw
            is ViewClassification -> 132 to value.raw
            is ViewRect -> 133 to value.toList()
            is UrlFilterDto -> 134 to value.toList()
            is WebViewInjectionConfig -> 135 to value.toList()
            is TrackedWebViewState -> 136 to value.toList()
            is WebViewMessageEventData -> 137 to value.toList()
            is WebViewErrorEventData -> 138 to value.toList()
            is DeviceInfo -> 139 to value.toList()
            is PackageInfo -> 140 to value.toList()
            else -> return super.writeValue(stream, value)
        }
        stream.write(typeCode)
        // Recursing through writeValue gives nested message classes inside the list their own type
        // bytes.
        writeValue(stream, content)
    }
}
