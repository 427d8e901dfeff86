/*
 * Each result carries the raw Int it travels as; ofRaw maps back and returns null for a number no
 * constant has.
 */
package clarity.pigeon.messages

/**
 * The outcome of one state evaluation of a tracked WebView.
 */
enum class ClarityResult(val raw: Int) {
    UNDEFINED(0),
    WAITING_CHANNEL(1),
    ACTIVE(2),
    SKIPPED(3),
    NOT_ALLOWED(4),
    NOT_READY(5),
    ERROR(6);

    companion object {
        fun ofRaw(raw: Int): ClarityResult? {
            return values().firstOrNull { it.raw == raw }
        }
    }
}
