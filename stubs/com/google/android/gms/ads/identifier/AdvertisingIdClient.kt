// Stand-in for Google Play services' advertising-id client: the signed ad-id service it talks to
// is on no machine here, and an ad service is not rebuilt. It makes an id once per app, keeps it
// in the app's preferences, and reports limit-ad-tracking off.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
  class Info(private val id: String?, private val limitAdTracking: Boolean) {
    fun getId(): String? = id

    fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
  }

  @JvmStatic
  fun getAdvertisingIdInfo(context: Context): Info {
    val preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
    val id = preferences.getString("id", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
    return Info(id, false)
  }
}
