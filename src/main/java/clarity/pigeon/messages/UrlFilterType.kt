/*
 * Match modes for URL rules, sent as raw Ints; ofRaw returns null for an unknown number.
 */
package clarity.pigeon.messages

/**
 * How a URL rule is matched; travels as its raw value.
 */
enum class UrlFilterType(val raw: Int) {
    IS_EXACTLY(0),
    STARTS_WITH(1),
    ENDS_WITH(2),
    CONTAINS(3);

    companion object {
        fun ofRaw(raw: Int): UrlFilterType? {
            return values().firstOrNull { it.raw == raw }
        }
    }
}
