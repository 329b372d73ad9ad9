// Stand-in for WorkManager's Room database (not served): the work specs and the key/value
// preferences, in memory.
package androidx.work.impl;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpecQueries;
import model.WorkSpecQueriesImpl;

public class WorkDatabase {
    public final Map<String, Long> preferences = new HashMap<>();
    private final WorkSpecQueriesImpl workSpecs = new WorkSpecQueriesImpl();

    public WorkSpecQueries workSpecDao() {
        return workSpecs;
    }
}
