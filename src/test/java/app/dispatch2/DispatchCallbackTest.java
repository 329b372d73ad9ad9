/*
 * Tests DispatchCallback, which wraps a target object with an integer kind and exposes many
 * callback interfaces, with the kind routing each call to its target. The tests cover building
 * Crashlytics components from a ComponentContainer, messaging and Play Integrity continuations,
 * and auth token refresh. They also cover Firestore aggregate queries, writes and transaction
 * reads, transport database work, and thread and handler glue. The found helper builds a found
 * DocumentRecord at a given version, which the transaction tests compare across reads.
 */
package app.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar;
import com.google.firebase.firestore.AggregateQuery;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.GmsRegistrationClient;
import com.google.firebase.messaging.e0_2;
import com.google.firebase.messaging.h0_2;
import com.google.firebase.messaging.y_2;
import com.ironsource.B;
import com.ironsource.C;
import com.ironsource.I;
import com.ironsource.L2;
import com.ironsource.hc;
import com.ironsource.j9;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.q6_2;

import app.docs.DocumentRecord;
import app.docs.DocumentVersion;
import app.storage.EventStore;
import app.store.DeliveryContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DispatchCallbackTest {
    private static DocumentRecord found(String path, long version) {
        return new DocumentRecord(new DocumentKey(ResourcePath.fromString(path)), new DocumentVersion(version), true, false);
    }

    @Test
    public void createBuildsCrashlyticsFromTheContainerOrTheNativeComponent() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApiKey("k")
                .setApplicationId("1:1:android:1").setProjectId("p").build(), "crash");
        ExecutorService background = Executors.newSingleThreadExecutor();
        Map<Qualified, Object> byKey = new HashMap<>();
        byKey.put(Qualified.unqualified(FirebaseApp.class), app);
        byKey.put(Qualified.unqualified(Context.class), context);
        // The executor is stored under the Background qualifier, so only a lookup that carries
        // that qualifier finds it.
        byKey.put(Qualified.qualified(Background.class, ExecutorService.class), background);
        // The container is backed by a map: getProvider looks up the exact Qualified key, and the
        // other lookups throw, so the test fails if create uses them.
        ComponentContainer container = new ComponentContainer() {
            public Provider getProvider(Qualified qualified) {
                return () -> byKey.get(qualified);
            }

            public Deferred getDeferred(Qualified qualified) {
                throw new UnsupportedOperationException();
            }

            public Provider setOfProvider(Qualified qualified) {
                throw new UnsupportedOperationException();
            }
        };
        // Kind 3 builds FirebaseCrashlytics from the container's app and background executor.
        FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) new DispatchCallback(new CrashlyticsRegistrar(), 3).create(container);
        assertSame(app, crashlytics.app);
        assertSame(background, crashlytics.executors[0]);
        CrashlyticsNdkRegistrar.NativeComponent ndk = (CrashlyticsNdkRegistrar.NativeComponent)
                new DispatchCallback(new CrashlyticsNdkRegistrar(), 5).create(container);
        assertSame(context, ndk.context);
        // The executor is shut down so its thread does not outlive the test.
        background.shutdown();
    }

    @Test
    public void messagingCallbacksFinishTheirWork() throws Exception {
        IllegalStateException failure = new IllegalStateException("no registration");
        DispatchCallback registration = new DispatchCallback(new GmsRegistrationClient(), 9);
        // Kind 9 passes a failure through unchanged and maps a success to a task whose result is
        // null.
        assertSame(failure, ((Task) registration.then(Tasks.forException(failure))).getException());
        assertNull(((Task) registration.then(Tasks.forResult("id"))).getResult());

        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The intent goes into e0_2's static held set first, so the test can see kind 10's
        // completion remove it.
        e0_2.held.add(intent);
        new DispatchCallback(intent, 10).onComplete(Tasks.forResult(null));
        assertFalse(e0_2.held.contains(intent));

        h0_2 pending = new h0_2(intent);
        // Kind 11 completes the pending object's task source when the task completes.
        new DispatchCallback(pending, 11).onComplete(Tasks.forResult(null));
        assertTrue(pending.b.getTask().isComplete());
    }

    @Test
    public void aChallengeBecomesAnIntegrityTokenRequestAndResultsReachTheirCallbacks() {
        List<IntegrityTokenRequest> requests = new ArrayList<>();
        r4.b_2 provider = new r4.b_2(null, null);
        provider.projectNumber = "123456";
        // The integrity manager records each request and returns "token" at once.
        provider.integrityManager = request -> {
            requests.add(request);
            return Tasks.forResult("token");
        };
        r4.a_2 challenge = new r4.a_2();
        challenge.a = "nonce-1";
        // Kind 0 builds the request from the challenge's nonce and the provider's project number
        // parsed as a long, 123456.
        assertEquals("token", new DispatchCallback(provider, 0).then((Object) challenge).getResult());
        assertEquals("nonce-1", requests.get(0).nonce());
        assertEquals(Long.valueOf(123456L), requests.get(0).cloudProjectNumber());

        List<Object> results = new ArrayList<>();
        // Kinds 23 and 20 pass success values to their callbacks, which append them in call order.
        new DispatchCallback((app.callback.ResultCallback) results::add, 23).onSuccess("credential");
        new DispatchCallback((app.appset.AppSetIdCallback) results::add, 20).onSuccess("app-set-id");
        assertEquals(Arrays.asList("credential", "app-set-id"), results);
    }

    @Test
    public void aBoundAuthServiceRefreshesTheTokenAndReportsChanges() {
        app.credentials.AuthTokenSource source = new app.credentials.AuthTokenSource();
        List<Runnable> listeners = new ArrayList<>();
        app.auth.AuthService auth = listeners::add;
        // Binding stores the auth service and registers a listener. The token counter becomes 1 on
        // binding and 2 when the listener fires.
        new DispatchCallback(source, 0).bindProvider(() -> auth);
        assertSame(auth, source.authService);
        assertEquals(1, source.tokenCounter);
        listeners.get(0).run();
        assertEquals(2, source.tokenCounter);
    }

    @Test
    public void firestoreCallsReachTheClientAndTransactionsTrackReads() throws Exception {
        List<Object> calls = new ArrayList<>();
        // A fake client records the query or mutation list it receives, so the test can check the
        // order of calls.
        FirestoreClient client = new FirestoreClient() {
            public Task runAggregateQuery(Object query, List aggregateFields) {
                calls.add(query);
                return Tasks.forResult(3L);
            }

            public Task write(List mutations) {
                calls.add(mutations);
                return Tasks.forResult(null);
            }
        };
        // Kind 6 runs the aggregate query through the client and returns the client's task. Kind 0
        // on a WriteBatch writes its mutation list.
        assertEquals(3L, ((Task) new DispatchCallback(new AggregateQuery("q", Collections.emptyList()), 6).apply(client)).getResult());
        WriteBatch batch = new WriteBatch();
        batch.mutations.add("set");
        new DispatchCallback(batch, 0).apply(client);
        assertEquals(Arrays.asList("q", batch.mutations), calls);

        DocumentRecord doc = found("rooms/a", 5);
        // Kind 7 on a Transaction returns the single document from the read result.
        assertSame(doc, new DispatchCallback(new com.google.firebase.firestore.Transaction(), 7).then(Tasks.forResult(Collections.singletonList(doc))));
        CountDownLatch latch = new CountDownLatch(1);
        // Kind 4 counts the latch down once the task finishes.
        new DispatchCallback(latch, 4).then(Tasks.forResult(null));
        assertEquals(0, latch.getCount());

        com.google.firebase.firestore.core.Transaction transaction = new com.google.firebase.firestore.core.Transaction();
        DispatchCallback reads = new DispatchCallback(transaction, 8);
        // Kind 8 records each read's version by key. Reading rooms/a again at the same version 5
        // keeps one entry for it, so two keys remain.
        reads.then(Tasks.forResult(Arrays.asList(doc, found("rooms/b", 1))));
        reads.then(Tasks.forResult(Collections.singletonList(found("rooms/a", 5))));
        assertEquals(new DocumentVersion(5), transaction.b.get(doc.key));
        assertEquals(2, transaction.b.size());
    }

    @Test
    public void aDocumentChangedBetweenReadsAbortsTheTransaction() throws Exception {
        DispatchCallback reads = new DispatchCallback(new com.google.firebase.firestore.core.Transaction(), 8);
        reads.then(Tasks.forResult(Collections.singletonList(found("rooms/a", 5))));
        try {
            // Reading rooms/a at version 6 after version 5 throws ABORTED.
            reads.then(Tasks.forResult(Collections.singletonList(found("rooms/a", 6))));
            fail();
        } catch (FirebaseFirestoreException e) {
            assertEquals(FirebaseFirestoreException.Code.ABORTED, e.getCode());
        }
    }

    @Test
    public void transportWorkResetsMetricsAndSchedulesEveryContext() {
        // The clock returns 42 ms, which the metrics reset writes as last_metrics_upload_ms.
        EventStore store = new EventStore(RuntimeEnvironment.getApplication(), null, () -> 42L);
        SQLiteDatabase db = store.getDatabase();
        ContentValues dropped = new ContentValues();
        dropped.put("log_source", "src");
        dropped.put("reason", 1);
        dropped.put("events_dropped_count", 7);
        db.insert("log_event_dropped", null, dropped);
        // Kind 0 on an EventUploader deletes every dropped-event row, stamps the clock time and
        // returns null.
        assertNull(new DispatchCallback(new EventUploader(store), 0).execute());
        try (Cursor rows = db.rawQuery("SELECT COUNT(*) FROM log_event_dropped", null)) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
        try (Cursor state = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", null)) {
            state.moveToFirst();
            assertEquals(42L, state.getLong(0));
        }

        // Two backends at priority 0 give kind 1 two contexts to schedule.
        for (String backend : new String[] {"cct", "fcm"}) {
            ContentValues row = new ContentValues();
            row.put("backend_name", backend);
            row.put("priority", 0);
            db.insert("transport_contexts", null, row);
        }
        List<String> scheduled = new ArrayList<>();
        app.scheduling.UploadScheduler scheduler = (DeliveryContext c, int attempt, boolean force) ->
                scheduled.add(c.backendName + "/" + attempt + "/" + force);
        new DispatchCallback(new y_2(store, scheduler, null), 1).execute();
        // Each context is scheduled with attempt 1 and force false, in the order the rows were
        // inserted.
        assertEquals(Arrays.asList("cct/1/false", "fcm/1/false"), scheduled);
    }

    @Test
    public void adSdkGlueReachesItsStandIns() throws Exception {
        // a_6 builds an L2 carrying the flag passed in, and a sets the j9 flag.
        L2 made = new DispatchCallback(new com.ironsource.Aa(), 0).a_6(true);
        assertTrue(made.a);
        j9 flag = new j9();
        new DispatchCallback(flag, 0).a(true);
        assertTrue(flag.a);
        C c = new C();
        I i = new I();
        hc maker = new hc();
        // Kinds 13, 14 and 15 each build a B whose maker is the wrapped object.
        B fromL2 = new DispatchCallback(made, 13).a(c, i);
        assertSame(made, fromL2.maker);
        assertSame(maker, new DispatchCallback(maker, 14).a(c, i).maker);
        q6_2 q = new q6_2();
        assertSame(q, new DispatchCallback(q, 15).a(c, i).maker);

        List<String> ran = new ArrayList<>();
        // Kind 16 posts to the Handler, and the task runs only once the main looper is idled.
        new DispatchCallback(new Handler(Looper.getMainLooper()), 16).a(() -> ran.add("main"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        com.ironsource.environment.thread.b_2 thread = new com.ironsource.environment.thread.b_2("is");
        thread.start();
        CountDownLatch done = new CountDownLatch(1);
        // Kind 17 runs the task on the started thread, and the latch waits up to 5 seconds for it.
        new DispatchCallback(thread, 17).a(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        thread.quit();
        // Only the main-looper task adds to the list; the thread task just counts down.
        assertEquals(Collections.singletonList("main"), ran);

        Map<String, Object> bidding = new HashMap<>();
        new DispatchCallback(new BiddingDataCallback() {
            public void onSuccess(Map<String, Object> data) {
                bidding.putAll(data);
            }

            public void onFailure(String error) {
                fail(error);
            }
        }, 0).onUnityAdsTokenReady("tok");
        assertEquals("tok", bidding.get("token"));
    }
}
