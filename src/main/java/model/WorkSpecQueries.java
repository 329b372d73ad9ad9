package model;

import app.model.WorkSpec;

/** Reads work specs by id. */
public interface WorkSpecQueries {
    WorkSpec getWorkSpec(String id);
}
