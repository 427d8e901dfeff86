/*
 * Wraps the platform Topics API behind a ListenableFuture so callers without coroutines can fetch
 * ad topics. create returns a provider only when TopicsManager.obtain yields a manager, and the
 * file suppression permits the library-internal asListenableFuture.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal abstract class TopicsProvider {
  companion object {
    @JvmStatic
    fun create(context: Context): TopicsProvider? {
      val manager = TopicsManager.obtain(context)
      return if (manager != null) PlatformTopicsProvider(manager) else null
    }
  }

  abstract fun getTopics(request: GetTopicsRequest): ListenableFuture<*>

  class PlatformTopicsProvider(private val mTopicsManager: TopicsManager) : TopicsProvider() {
    // Each call starts the suspending request in a new Main-dispatcher scope and exposes the
    // resulting Deferred as the future.
    override fun getTopics(request: GetTopicsRequest): ListenableFuture<*> =
        CoroutineScope(Dispatchers.Main).async { mTopicsManager.getTopics(request) }.asListenableFuture()
  }
}
