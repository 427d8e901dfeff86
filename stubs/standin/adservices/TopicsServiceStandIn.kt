// Stand-in for the platform's Topics service, an ad service of the device that no machine here
// offers and that is not rebuilt: two Robolectric shadows. One reports the AdServices extension,
// so that androidx's TopicsManager.obtain hands out a manager; the other answers the platform
// TopicsManager's getTopics with the topics that were given to ShadowTopicsManager.topics.
// A test or the example turns them on with @Config(shadows = [...]).
package standin.adservices

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.Topic
import android.adservices.topics.TopicsManager
import android.os.OutcomeReceiver
import android.os.ext.SdkExtensions
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SdkExtensions::class)
class ShadowSdkExtensions {
  companion object {
    /**
     * A fixed version for AdServices, not the device's, as the platform reports.
     */
    @JvmStatic
    @Implementation
    fun getExtensionVersion(extension: Int): Int = if (extension == SdkExtensions.AD_SERVICES) 11 else 0
  }
}

@Implements(TopicsManager::class)
class ShadowTopicsManager {
  @Implementation
  fun getTopics(
      request: GetTopicsRequest,
      executor: Executor,
      callback: OutcomeReceiver<GetTopicsResponse, Exception>
  ) {
    // Ignores the request and never fails, unlike the platform's service call.
    val response = GetTopicsResponse.Builder(topics, emptyList()).build()
    executor.execute { callback.onResult(response) }
  }

  companion object {
    @JvmStatic var topics: List<Topic> = emptyList()
  }
}
