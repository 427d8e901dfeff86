/*
 * Shares one injection config across threads. @Volatile makes each update visible to later
 * current() calls on any thread, and there is no other locking.
 */
package app.webview

import clarity.pigeon.messages.WebViewInjectionConfig

/** Holds the injection config that Dart applied last; null before the first one. */
internal object ClarityConfigStore {
  @Volatile private var config: WebViewInjectionConfig? = null

  fun update(config: WebViewInjectionConfig?) {
    this.config = config
  }

  fun current(): WebViewInjectionConfig? = config
}
