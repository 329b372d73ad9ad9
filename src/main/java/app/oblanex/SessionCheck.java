package app.oblanex;

import android.os.Bundle;

/**
 * Kind 0, run under the store's lock: records the session state the service reported and returns
 * true when it is new or changed, so extraction has work to do.
 */
public final class SessionCheck implements ResultSupplier {
    public final ExtractorSessionStore store;
    public final Bundle bundle;

    public SessionCheck(ExtractorSessionStore store, Bundle bundle, int kind) {
        this.store = store;
        this.bundle = bundle;
    }

    @Override
    public Object compute() {
        int sessionId = bundle.getInt("session_id");
        int status = bundle.getInt("status");
        if (sessionId == 0) {
            return false;
        }
        ExtractorSession session = (ExtractorSession) store.sessions.get(sessionId);
        if (session == null) {
            store.sessions.put(sessionId, new ExtractorSession(sessionId, status));
            return true;
        }
        boolean changed = session.status != status;
        session.status = status;
        return changed;
    }
}
