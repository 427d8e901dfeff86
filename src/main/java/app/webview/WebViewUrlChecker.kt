/*
 * Decides whether a WebView URL may be captured: the disallow list is checked first, then the
 * allow list applies only to web schemes on non-local hosts, and every other case is allowed.
 */
package app.webview

import android.net.Uri
import clarity.pigeon.messages.UrlFilterDto
import clarity.pigeon.messages.UrlFilterType
import clarity.pigeon.messages.WebViewInjectionConfig

internal object WebViewUrlChecker {
  private val ALLOWED_SCHEMES = setOf("http", "https", "ftp", "ws", "wss")

  fun shouldAllowUrl(config: WebViewInjectionConfig, url: String?): Boolean {
    if (url.isNullOrEmpty()) return true
    val disallowed = config.disallowedUrls
    // Disallow rules match the raw string before parsing, so they also cover URLs whose scheme
    // bypasses the allow list.
    if (disallowed.isNotEmpty() && disallowed.any { rule -> matchesRule(rule, url) }) {
      return false
    }

    val uri =
        try {
          Uri.parse(url)
        } catch (ignored: Throwable) {
          return true
        }

    val scheme = uri.scheme?.lowercase()
    if (scheme == null || scheme !in ALLOWED_SCHEMES) {
      return true
    }

    val host = uri.host
    if (host == "appassets.androidplatform.net" || host == "localhost") {
      return true
    }

    val allowed = config.allowedUrls
    if (allowed.isEmpty()) {
      return true
    }
    return allowed.any { rule ->
      rule.url == "*" || matchesRule(rule, url)
    }
  }

  private fun matchesRule(rule: UrlFilterDto, url: String): Boolean {
    // Comparisons are case-sensitive against the full URL string.
    return when (rule.pattern) {
      UrlFilterType.IS_EXACTLY -> url == rule.url
      UrlFilterType.STARTS_WITH -> url.startsWith(rule.url)
      UrlFilterType.ENDS_WITH -> url.endsWith(rule.url)
      UrlFilterType.CONTAINS -> url.contains(rule.url)
    }
  }
}
