// Stand-in for AndroidX WebKit's JsReplyProxy adapter (obfuscated, not served): made for a boundary proxy.
package r0;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class f_2 {
    public f_2(JsReplyProxyBoundaryInterface boundary) {
    }
}
