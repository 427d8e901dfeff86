/*
 * Bundles mask and unmask selector lists, two flags, and allowed and disallowed URL filter lists
 * into one value that travels as a six-element positional list. fromList and toList must keep the
 * same field order. Equality and hashing compare those lists.
 */
package clarity.pigeon.messages

class WebViewInjectionConfig(
    val maskSelectors: List<String>,
    val unmaskSelectors: List<String>,
    val maskContent: Boolean,
    val disableCapture: Boolean,
    val allowedUrls: List<UrlFilterDto>,
    val disallowedUrls: List<UrlFilterDto>,
) {
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): WebViewInjectionConfig {
            // These list casts are unchecked at runtime because of type erasure. A list holding
            // non-String or non-UrlFilterDto entries is accepted here and fails only when an
            // element is used.
            val maskSelectors = pigeonVar_list[0] as List<String>
            val unmaskSelectors = pigeonVar_list[1] as List<String>
            val maskContent = pigeonVar_list[2] as Boolean
            val disableCapture = pigeonVar_list[3] as Boolean
            val allowedUrls = pigeonVar_list[4] as List<UrlFilterDto>
            val disallowedUrls = pigeonVar_list[5] as List<UrlFilterDto>
            return WebViewInjectionConfig(maskSelectors, unmaskSelectors, maskContent, disableCapture, allowedUrls, disallowedUrls)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            maskSelectors,
            unmaskSelectors,
            maskContent,
            disableCapture,
            allowedUrls,
            disallowedUrls,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is WebViewInjectionConfig) {
            return false
        }
        if (this === other) {
            return true
        }
        return PigeonUtils.deepEquals(toList(), other.toList())  }
    override fun hashCode(): Int = toList().hashCode()
    override fun toString(): String = "WebViewInjectionConfig(maskSelectors=$maskSelectors, unmaskSelectors=$unmaskSelectors, maskContent=$maskContent, disableCapture=$disableCapture, allowedUrls=$allowedUrls, disallowedUrls=$disallowedUrls)"
}
