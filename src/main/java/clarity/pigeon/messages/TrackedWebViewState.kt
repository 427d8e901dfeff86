/*
 * Carries a platform view id and an identity hash as one value that crosses the message channels
 * as a two-element list.
 */
package clarity.pigeon.messages

class TrackedWebViewState(
    val platformViewId: Long,
    val identityHash: Long,
) {
    companion object {
        /**
         * Reads by position, so index 0 must be platformViewId and index 1 identityHash, matching
         * toList; a shorter list or a non-Long entry throws.
         */
        fun fromList(pigeonVar_list: List<Any?>): TrackedWebViewState {
            val platformViewId = pigeonVar_list[0] as Long
            val identityHash = pigeonVar_list[1] as Long
            return TrackedWebViewState(platformViewId, identityHash)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            platformViewId,
            identityHash,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is TrackedWebViewState) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "TrackedWebViewState(platformViewId=$platformViewId, identityHash=$identityHash)"
}
