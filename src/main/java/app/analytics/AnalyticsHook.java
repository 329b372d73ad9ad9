package app.analytics;

/** The analytics connector a crash reporter records breadcrumbs through. */
public interface AnalyticsHook {
}
