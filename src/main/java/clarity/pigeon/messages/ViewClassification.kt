/*
 * Result of classifyView: UNKNOWN for ids the engine has no view for, then WEB_VIEW or OTHER.
 */
package clarity.pigeon.messages

/**
 * What kind of view a platform view is.
 */
enum class ViewClassification(val raw: Int) {
    UNKNOWN(0),
    WEB_VIEW(1),
    OTHER(2);

    companion object {
        fun ofRaw(raw: Int): ViewClassification? {
            return values().firstOrNull { it.raw == raw }
        }
    }
}
