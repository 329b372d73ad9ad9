// Stand-in for the WebView support library's JsReplyProxyBoundaryInterface (not served).
package org.chromium.support_lib_boundary;

public interface JsReplyProxyBoundaryInterface {
}
