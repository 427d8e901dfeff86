/*
 * Pairs a URL string with a UrlFilterType and converts the pair to and from a two-element list for
 * channel transport.
 */
package clarity.pigeon.messages

class UrlFilterDto(
    val url: String,
    val pattern: UrlFilterType,
) {
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): UrlFilterDto {
            val url = pigeonVar_list[0] as String
            val pattern = pigeonVar_list[1] as UrlFilterType
            return UrlFilterDto(url, pattern)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            url,
            pattern,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is UrlFilterDto) {
            return false
        }
        if (this === other) {
            return true
        }
        // Equality compares the toList forms with PigeonUtils.deepEquals, and hashCode hashes the
        // same list, so both depend on field order.
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "UrlFilterDto(url=$url, pattern=$pattern)"
}
