// Stand-in for Crashlytics' CrashlyticsController (not served): keeps the sessions it has closed.
package com.google.firebase.crashlytics.internal.common;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsController {
    public static final h_2 t = new h_2();
    public final List<String> closedSessions = new ArrayList<>();

    public void c(String sessionId, Boolean onDemand) {
        closedSessions.add(sessionId);
    }

    /** The report sender (m): cached reports go out when r() runs them on the given executor. */
    public static final class ReportSender {
        public final List<String> cached = new ArrayList<>();
        public final List<String> sent = new ArrayList<>();

        public void r(String sessionId, java.util.concurrent.Executor executor) {
            executor.execute(() -> {
                synchronized (this) {
                    sent.addAll(cached);
                    cached.clear();
                }
            });
        }
    }

    /** The background worker (e) whose executor a runs the sends. */
    public static final class Workers {
        public java.util.concurrent.Executor a = Runnable::run;
    }

    public final ReportSender m = new ReportSender();
    public final Workers e = new Workers();
    // Completed once the unsent reports are handled.
    public final com.google.android.gms.tasks.TaskCompletionSource r = new com.google.android.gms.tasks.TaskCompletionSource();

    /** Logs the app-exception events kept for analytics; this stand-in keeps none. */
    public static void a(CrashlyticsController controller) {
    }
}
