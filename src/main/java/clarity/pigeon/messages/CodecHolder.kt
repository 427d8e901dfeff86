/*
 * Builds the method codec once, on first use, and returns that same instance to every caller.
 */
package clarity.pigeon.messages

import io.flutter.plugin.common.MethodCodec
import io.flutter.plugin.common.StandardMethodCodec

/**
 * The method codec over ApiCodec that the event channels share.
 */
object CodecHolder {
    private val codec by lazy { StandardMethodCodec(ApiCodec()) }

    fun getCodec(): MethodCodec = codec
}
