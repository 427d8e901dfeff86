/*
 * Checks that ApiCodec round-trips every pigeon type and plain values, including Long.MAX_VALUE, a
 * negative number, null inside a list and a non-ASCII string.
 */
package clarity.pigeon.messages

import org.junit.Assert.assertEquals
import org.junit.Test

class ApiCodecTest {
  @Test
  fun roundTrip() {
    val rule = UrlFilterDto("https://a.example.com", UrlFilterType.ENDS_WITH)
    val values = listOf(
        ViewRect(1.0, 2.0, 3.5, 4.0), rule,
        WebViewInjectionConfig(listOf(".a"), listOf(".b"), true, false, listOf(rule), emptyList()),
        TrackedWebViewState(7L, Long.MAX_VALUE), WebViewMessageEventData(1L, -2L, "{}", 3L),
        WebViewErrorEventData("inject", "boom"), DeviceInfo("m", "x", "15", 35L), PackageInfo("p", "App", "1.0", 9L),
        ClarityState.SKIPPED, ClarityResult.NOT_READY, ViewClassification.OTHER, UrlFilterType.CONTAINS,
        mapOf("k" to listOf(1L, null, true, "é")), 42L)
    val codec = ApiCodec()
    // The list is compared after one encode and decode, so every element must come back equal,
    // with 42L still a Long.
    assertEquals(values, codec.decodeMessage(codec.encodeMessage(values)))
  }
}
