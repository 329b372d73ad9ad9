/*
 * Declares a session backend's calls. Four of them return a Task, so callers attach listeners or
 * continuations to learn the outcome. The rest return nothing and accept state, token, error,
 * event or list values.
 */
package app.oblanex;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface SessionClient {

    Task submitRequest(ArrayList arrayList, HashMap hashMap);

    void setState(int state);

    Task enqueue(List list, CallbackAdapter callbackAdapter, HashMap hashMap);

    void setToken(String token);

    void recordError(int code, String errorMessage);

    void clear();

    void recordEvent(int category, int action, String label, String metadata);

    void removeAll(List list);

    Task requestEvent(int category, int action, String label, String metadata);

    Task fetchConfig(HashMap hashMap);
}
