/*
 * Builds the two strings that cross the WebView boundary: a JSON state event for Dart, and the
 * self-invoking page script. The script's return value and its window.clarityhybrid answers are
 * what ViewStateTracker reads back.
 */
package app.webview

import clarity.pigeon.messages.ClarityState
import clarity.pigeon.messages.WebViewInjectionConfig
import org.json.JSONArray
import org.json.JSONObject

/** The JSON of state events, and the page script that tracking injects. */
internal object ClarityScripts {
  /**
   * A null url is written as JSON null rather than left out, and the state travels by enum name.
   * For example, view 1 with no url in LOADING gives an object with type "state", platformViewId
   * 1, url null, state "LOADING" and the timestamp.
   */
  fun buildStateMessage(viewId: Int, url: String?, state: ClarityState, timestamp: Long): String =
      JSONObject()
          .put("type", "state")
          .put("platformViewId", viewId)
          .put("url", url ?: JSONObject.NULL)
          .put("state", state.name)
          .put("timestamp", timestamp)
          .toString()

  /**
   * Defines window.clarityhybrid ("state" answers "1" until the page holds the app's port, "2"
   * after), takes the first port that the app posts, marks masked and unmasked elements, and
   * defines clearClarity(). Answers "ok", or "error: ..." when it throws.
   */
  fun pageScript(config: WebViewInjectionConfig, debugLogs: Boolean): String {
    // The settings are serialized by JSONObject and spliced into the script as a JSON literal, so
    // selector strings arrive escaped rather than raw.
    val settings =
        JSONObject()
            .put("mask", JSONArray(config.maskSelectors))
            .put("unmask", JSONArray(config.unmaskSelectors))
            .put("maskContent", config.maskContent)
            .put("debug", debugLogs)
    // The whole body runs inside one try, so a failure returns "error: ..." instead of throwing.
    // evaluateJavascript hands the returned "ok" back as the JSON text "\"ok\"", which is what
    // inject compares against. Because window.clearClarity deletes both globals, the page reverts
    // to having no clarityhybrid after a clear.
    return """(function() { try {
      var cfg = $settings, port = null;
      function log(m) { if (cfg.debug) console.log("[clarity] " + m); }
      function mark(selectors, attr) {
        selectors.forEach(function(s) {
          document.querySelectorAll(s).forEach(function(e) { e.setAttribute(attr, "true"); });
        });
      }
      function onMessage(e) {
        if (port || !e.ports || !e.ports.length) return;
        port = e.ports[0];
        port.postMessage(JSON.stringify({ type: "ready", url: location.href }));
        log("channel open");
      }
      window.addEventListener("message", onMessage);
      if (cfg.maskContent) document.documentElement.setAttribute("data-clarity-mask", "true");
      mark(cfg.mask, "data-clarity-mask");
      mark(cfg.unmask, "data-clarity-unmask");
      window.clarityhybrid = function(q) { return q === "state" ? (port ? "2" : "1") : null; };
      window.clearClarity = function() {
        if (port) port.close();
        port = null;
        window.removeEventListener("message", onMessage);
        document.querySelectorAll("[data-clarity-mask],[data-clarity-unmask]").forEach(function(e) {
          e.removeAttribute("data-clarity-mask");
          e.removeAttribute("data-clarity-unmask");
        });
        delete window.clarityhybrid;
        delete window.clearClarity;
        log("cleared");
      };
      log("injected");
      return "ok";
    } catch (e) { return "error: " + e; } })();"""
  }
}
