/*
 * Creates three tables on first open and seeds global_log_event_state with one row whose
 * last_metrics_upload_ms is clock.c(). inTransaction runs each Query inside a single SQLite
 * transaction that commits only when apply returns normally.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The transport event store: the delivery contexts waiting for upload and the client metrics, in
 * one SQLite database; clock stamps the metrics uploads.
 */
public class EventStore extends SQLiteOpenHelper {
    /** Work run on the database inside one transaction. */
    public interface Query {
        Object apply(SQLiteDatabase database);
    }

    public final f2.a_2 clock;

    public EventStore(Context context, String name, f2.a_2 clock) {
        // Database version 1 with no cursor factory; SQLiteOpenHelper calls onCreate only when the
        // database file is first created.
        super(context, name, null, 1);
        this.clock = clock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL)");
        // Dropped-event counts are keyed by log source and reason together, so each pair has
        // exactly one row.
        db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))");
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
        ContentValues state = new ContentValues();
        state.put("last_metrics_upload_ms", clock.c());
        db.insert("global_log_event_state", null, state);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public Object inTransaction(Query query) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // If apply throws, setTransactionSuccessful is skipped, endTransaction in finally
            // rolls every change back, and the exception propagates.
            Object result = query.apply(database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
