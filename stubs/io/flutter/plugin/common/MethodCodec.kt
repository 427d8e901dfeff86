// Stand-in for Flutter's embedding (not served by any registry): encodes method calls and their
// result envelopes; decodeEnvelope throws FlutterException for an error envelope.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MethodCodec {
  fun encodeMethodCall(methodCall: MethodCall): ByteBuffer

  fun decodeMethodCall(methodCall: ByteBuffer): MethodCall

  fun encodeSuccessEnvelope(result: Any?): ByteBuffer

  /**
   * Flutter's codec also has encodeErrorEnvelopeWithStacktrace, absent here.
   */
  fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer

  fun decodeEnvelope(envelope: ByteBuffer): Any?
}

class FlutterException(val code: String, message: String?, val details: Any?) : RuntimeException(message)
