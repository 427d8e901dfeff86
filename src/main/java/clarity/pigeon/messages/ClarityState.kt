/*
 * States travel as raw Ints through the codec but by name in state-event JSON. ofRaw returns null
 * for unknown numbers.
 */
package clarity.pigeon.messages

/**
 * The tracking state of a page that a state event reports.
 */
enum class ClarityState(val raw: Int) {
    LOADING(0),
    SKIPPED(1),
    NOT_ALLOWED(2);

    companion object {
        fun ofRaw(raw: Int): ClarityState? {
            return values().firstOrNull { it.raw == raw }
        }
    }
}
