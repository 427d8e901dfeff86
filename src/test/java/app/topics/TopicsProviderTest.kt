/*
 * Checks TopicsProvider with and without the Topics service shadows: without them create gives
 * null, and with them getTopics returns a future that completes only once the main looper runs.
 */
package app.topics

import android.os.Looper
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.Topic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.adservices.ShadowSdkExtensions
import standin.adservices.ShadowTopicsManager

@RunWith(RobolectricTestRunner::class)
class TopicsProviderTest {
  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun noProviderWithoutTopicsApi() {
    assertNull(TopicsProvider.create(context))
  }

  @Test
  @Config(shadows = [ShadowSdkExtensions::class, ShadowTopicsManager::class])
  fun topicsFromTheService() {
    ShadowTopicsManager.topics = listOf(android.adservices.topics.Topic(2L, 5L, 10010))
    val future = TopicsProvider.create(context)!!.getTopics(GetTopicsRequest.Builder().build())
    // The shadow hands the response to the executor the provider passed, which runs only when the
    // main looper is idled.
    assertFalse(future.isDone)
    shadowOf(Looper.getMainLooper()).idle()
    // The platform Topic becomes androidx's Topic with the same three values.
    assertEquals(GetTopicsResponse(listOf(Topic(2L, 5L, 10010))), future.get())
  }
}
