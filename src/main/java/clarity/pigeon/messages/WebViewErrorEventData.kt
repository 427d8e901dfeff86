/*
 * Holds a context string and a message string as one error event, converted to and from a
 * two-element list; equality and hashing both work on that list.
 */
package clarity.pigeon.messages

class WebViewErrorEventData(
    val context: String,
    val message: String,
) {
    companion object {
        /**
         * Index 0 is context and index 1 is message. Swapping them in fromList or toList alone
         * would mislabel every event without failing, since both are strings.
         */
        fun fromList(pigeonVar_list: List<Any?>): WebViewErrorEventData {
            val context = pigeonVar_list[0] as String
            val message = pigeonVar_list[1] as String
            return WebViewErrorEventData(context, message)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            context,
            message,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is WebViewErrorEventData) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "WebViewErrorEventData(context=$context, message=$message)"
}
