// Replacement for AgentWeb's WebChromeClient (com.just.agentweb, not served): the platform WebChromeClient
// under AgentWeb's name, subclassed by the screens that watch progress and titles.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
