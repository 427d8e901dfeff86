// Stand-in for Flutter's embedding (not served by any registry): method calls and envelopes as
// lists written by a StandardMessageCodec.
package io.flutter.plugin.common

import java.nio.ByteBuffer

class StandardMethodCodec(private val messageCodec: StandardMessageCodec) : MethodCodec {
  /**
   * Writes a list here; Flutter's codec writes the name and arguments bare, and each envelope as a
   * status byte then values.
   */
  override fun encodeMethodCall(methodCall: MethodCall): ByteBuffer =
      encode(listOf(methodCall.method, methodCall.arguments))

  override fun decodeMethodCall(methodCall: ByteBuffer): MethodCall {
    val (method, arguments) = messageCodec.decodeMessage(methodCall) as List<*>
    return MethodCall(method as String, arguments)
  }

  override fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(listOf(SUCCESS, result))

  override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
      encode(listOf(ERROR, errorCode, errorMessage, errorDetails))

  override fun decodeEnvelope(envelope: ByteBuffer): Any? {
    val values = messageCodec.decodeMessage(envelope) as List<*>
    if (values[0] == SUCCESS) return values[1]
    throw FlutterException(values[1] as String, values[2] as String?, values[3])
  }

  private fun encode(values: List<Any?>): ByteBuffer = messageCodec.encodeMessage(values)!!

  private companion object {
    const val SUCCESS = 0L
    const val ERROR = 1L
  }
}
