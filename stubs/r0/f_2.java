// Stand-in for AndroidX WebKit's JsReplyProxy adapter (obfuscated, not served): wraps the boundary proxy.
package r0;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class f_2 {
    public final JsReplyProxyBoundaryInterface a;

    public f_2(JsReplyProxyBoundaryInterface boundary) {
        this.a = boundary;
    }

    public void postMessage(String message) {
        a.postMessage(message);
    }
}
