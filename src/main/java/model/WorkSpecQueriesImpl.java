/*
 * Stores work specs in a thread-safe map keyed by id, and a lookup of an unknown id returns null.
 */
package model;

import app.model.WorkSpec;

import java.util.concurrent.ConcurrentHashMap;

/** The work specs kept by id. */
public class WorkSpecQueriesImpl implements WorkSpecQueries {
    private final ConcurrentHashMap<String, WorkSpec> specs = new ConcurrentHashMap<>();

    public void insertWorkSpec(WorkSpec spec) {
        // Inserting an id again replaces the stored spec.
        specs.put(spec.id, spec);
    }

    @Override
    public WorkSpec getWorkSpec(String id) {
        return specs.get(id);
    }
}
