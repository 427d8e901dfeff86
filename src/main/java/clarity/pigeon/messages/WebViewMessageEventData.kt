/*
 * Carries a string payload with a platform view id, a web view identity hash and a receivedAtMs
 * value. It converts to and from a four-element list, and equality and hashing work on that list.
 */
package clarity.pigeon.messages

class WebViewMessageEventData(
    val platformViewId: Long,
    val webViewIdentityHash: Long,
    val data: String,
    val receivedAtMs: Long,
) {
    companion object {
        /**
         * Indexes 0, 1 and 3 must hold Longs and index 2 a String. For example, [7, 42, "x", 1000]
         * yields platformViewId 7, webViewIdentityHash 42, data "x" and receivedAtMs 1000.
         */
        fun fromList(pigeonVar_list: List<Any?>): WebViewMessageEventData {
            val platformViewId = pigeonVar_list[0] as Long
            val webViewIdentityHash = pigeonVar_list[1] as Long
            val data = pigeonVar_list[2] as String
            val receivedAtMs = pigeonVar_list[3] as Long
            return WebViewMessageEventData(platformViewId, webViewIdentityHash, data, receivedAtMs)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            platformViewId,
            webViewIdentityHash,
            data,
            receivedAtMs,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is WebViewMessageEventData) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "WebViewMessageEventData(platformViewId=$platformViewId, webViewIdentityHash=$webViewIdentityHash, data=$data, receivedAtMs=$receivedAtMs)"
}
