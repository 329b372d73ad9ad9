package app.credentials;

import app.appcheck.AppCheckService;
import app.appcheck.AppCheckToken;
import app.appcheck.AppCheckTokenListener;

/** App Check credentials: the bound App Check service and the latest token it told of. */
public final class AppCheckTokenSource {
    public AppCheckService appCheck;
    public AppCheckToken token;
    public final AppCheckTokenListener tokenListener = result -> {
        synchronized (this) {
            token = result;
        }
    };
}
