/*
 * Tests several roles of AppCheckTokenExchanger, each selected by the constructor or static
 * factory the test uses. The roles covered are a scheduler source plus event transport whose
 * dispatch records an event for a later forced upload, a topic queue persisted to
 * SharedPreferences, callbacks that apply a profile update or an unlink to a user list, a keyset
 * factory that validates its id and type URL, and a value whose toString is checked. The tests
 * share only the Robolectric application context. Each one builds its own store, executor,
 * preferences and result holders.
 */
package appcheck.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.async.ActionRunnable;
import app.dispatch2.ProfileRequest;
import app.storage.EventStore;
import app.transport.EncodedEvent;
import app.transport.TransformerConfig;
import app.transport.api.Encoder;
import app.transport.api.PayloadTransformer;
import app.transport.api.TransportRequest;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.firebase_auth_api.b0_2;
import com.google.android.gms.internal.firebase_auth_api.i9_2;
import com.google.android.gms.internal.firebase_auth_api.i_2;
import com.google.android.gms.internal.firebase_auth_api.n1_2;
import com.google.android.gms.internal.firebase_auth_api.n5_2;
import com.google.android.gms.internal.firebase_auth_api.o1_2;
import com.google.android.gms.internal.firebase_auth_api.p1_2;
import com.google.android.gms.internal.firebase_auth_api.zzaia;

import delivery.SendContext;
import delivery.SendRuntime;
import delivery.Uploader;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priorities.SendPriority;

import transport.EventPublisher;

@RunWith(RobolectricTestRunner.class)
public class ExchangerRolesTest {
    /**
     * This is the one object the tests share; everything else is built inside each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // A dispatched event is recorded and scheduled (get() kind 0, dispatch), and a forced
    // send uploads it at once (ActionRunnable kind 23).
    @Test
    public void dispatchedEventIsScheduledAndForcedUploadSendsIt() throws Exception {
        // The third argument is a supplier fixed at 0L.
        EventStore store = new EventStore(context, null, () -> 0L);
        List<Object> sent = new ArrayList<>();
        // The uploader copies every batch into sent, so the test can see exactly what was
        // uploaded.
        Uploader uploader = new Uploader((sendContext, batch) -> sent.addAll(batch));
        // SendRuntime.initialize installs the runtime in a static slot, where code run later in
        // this test can find it.
        SendRuntime.initialize(new SendRuntime(uploader));
        // A direct executor runs scheduled work on the calling thread, so scheduling has finished
        // by the time dispatch returns.
        Executor direct = Runnable::run;
        // Built from these suppliers, get() must return a RemoteScheduler, or the cast fails.
        RemoteScheduler scheduler = (RemoteScheduler) new AppCheckTokenExchanger(() -> direct, () -> store, () -> null,
                () -> uploader, () -> uploader).get();
        // Payloads are Strings encoded as UTF-8. The first TransformerConfig supplier returns
        // 1000L, the value later expected as eventMillis.
        AppCheckTokenExchanger transport = new AppCheckTokenExchanger(new SendContext("cct", null, SendPriority.DEFAULT), "FIREBASE_ML",
                new Encoder(), (PayloadTransformer) payload -> ((String) payload).getBytes(StandardCharsets.UTF_8),
                new TransformerConfig(scheduler, () -> 1000L, () -> 7L), 12);
        // The sentinel makes assertNull prove that the callback ran and reported no error, rather
        // than never running.
        Exception[] scheduled = {new Exception("not called")};
        transport.dispatch(new TransportRequest("hi", SendPriority.VERY_LOW, null), error -> scheduled[0] = error);
        assertNull(scheduled[0]);
        // The recorded transport context keeps the backend name and the priority's ordinal.
        try (Cursor rows = store.getDatabase().rawQuery("SELECT backend_name, priority FROM transport_contexts", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("cct", rows.getString(0));
            assertEquals(SendPriority.VERY_LOW.ordinal(), rows.getInt(1));
        }
        // Dispatch only schedules the event; nothing has been uploaded yet.
        assertTrue(sent.isEmpty());

        CountDownLatch latch = new CountDownLatch(1);
        // The latch must reach 0 by the time run() returns, which shows the forced send finished
        // on this thread.
        new ActionRunnable(23, new EventPublisher(transport), latch).run();
        assertEquals(0, latch.getCount());
        // The first uploaded item is the dispatched event, carrying its transport name, its
        // decoded payload and the 1000 ms supplier value.
        EncodedEvent event = (EncodedEvent) sent.get(0);
        assertEquals("FIREBASE_ML", event.transportName);
        assertEquals("hi", new String(event.payload.bytes, StandardCharsets.UTF_8));
        assertEquals(1000L, event.eventMillis);
    }

    // Items added to the topic queue are written back as "a,b," and load again (kind 7,
    // DispatchRunnable kind 6).
    @Test
    public void topicQueuePersistsAndReloads() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("topics", Context.MODE_PRIVATE);
        // With a single thread, queued writes run in the order they were submitted.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        try {
            AppCheckTokenExchanger queue = AppCheckTokenExchanger.loadQueue(prefs, executor);
            assertTrue(queue.add("S!a"));
            assertTrue(queue.add("U!b"));
            // An item containing a comma is refused, since commas separate the stored entries.
            assertFalse(queue.add("bad,item"));
            // An empty task queued after the adds can complete only after the earlier writes, so
            // it acts as a barrier; the wait is bounded at 5 seconds.
            executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            // Each stored item is followed by a comma, trailing one included.
            assertEquals("S!a,U!b,", prefs.getString("topic_operation_queue", null));
            assertTrue(queue.remove("S!a"));
            executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            // A second queue loaded from the same preferences sees only what remained after the
            // remove.
            assertEquals("[U!b]", AppCheckTokenExchanger.loadQueue(prefs, executor).projectId.toString());
        } finally {
            executor.shutdownNow();
        }
    }

    private static p1_2 user(String provider) {
        // The user starts with old values in b and d and a single provider in f.a.
        p1_2 user = new p1_2();
        user.b = "old@example.com";
        user.d = "Old";
        user.f.a.add(provider);
        return user;
    }

    // A profile update is applied to the first user returned and its tokens (kinds 2 -> 1).
    @Test
    public void profileUpdateAppliesToFirstUser() throws Exception {
        ProfileRequest request = new ProfileRequest(1);
        request.displayName = "New";
        ((o1_2) request.deleteAttributes).a.add("EMAIL");
        b0_2 result = new b0_2();
        i_2 callback = new i_2(null);
        zzaia token = new zzaia("refresh", "id", 3600L, "Bearer");
        n1_2 users = new n1_2();
        users.a.a.add(user("password"));
        // h receives a list holding one user; the result is read back from result's task.
        new AppCheckTokenExchanger(request, result, callback, token, new i9_2(null)).h(users);
        p1_2 updated = (p1_2) result.a.getTask().getResult();
        // The deleted attribute leaves b null, the new name lands in d, and the provider list is
        // untouched.
        assertNull(updated.b);
        assertEquals("New", updated.d);
        assertEquals("[password]", updated.f.a.toString());
        // The token's "id" and "Bearer" values are copied into result.token.
        assertEquals("id", result.token.b);
        assertEquals("Bearer", result.token.d);

        // An empty user list is not applied; instead the callback records "No users".
        new AppCheckTokenExchanger(request, result, callback, token, new i9_2(null)).h(new n1_2());
        assertEquals("No users", callback.error);
    }

    // Unlinking drops the provider; a backend error fails the call with its status (kind 3).
    @Test
    public void unlinkRemovesProviderAndErrorsFailTheCall() {
        b0_2 result = new b0_2();
        i_2 callback = new i_2(null);
        zzaia token = new zzaia("refresh", "id", 3600L, "Bearer");
        n1_2 users = new n1_2();
        users.a.a.add(user("google.com"));
        // Unlinking "google.com" from a user whose only provider is "google.com" leaves an empty
        // list.
        new AppCheckTokenExchanger(new i_2(new i9_2(null)), callback, token, "google.com", result).h(users);
        assertTrue(((p1_2) result.a.getTask().getResult()).f.a.isEmpty());

        b0_2 failing = new b0_2();
        // A "USER_DISABLED" error fails the task with an ApiException whose status code is 17005.
        new AppCheckTokenExchanger(new i_2(null), callback, token, "google.com", failing).zza_3("USER_DISABLED");
        assertEquals(17005, ((ApiException) failing.a.getTask().getException()).getStatusCode());
    }

    // The key checks: RAW takes no id, other prefixes need one, the type URL is printable ASCII.
    @Test
    public void keysetChecksIdRequirementAndTypeUrl() throws Exception {
        // n5_2.e accepts a null id and n5_2.b an id of 7; both yield kind 4.
        assertEquals(4, AppCheckTokenExchanger.createKeyset("type.googleapis.com/k", null, null, n5_2.e, null).kind);
        assertEquals(4, AppCheckTokenExchanger.createKeyset("type.googleapis.com/k", null, null, n5_2.b, 7).kind);
        // Each bad case is n5_2.e with an id, n5_2.b without one, or a type URL containing a
        // space. fail() throws an AssertionError, which the catch does not trap, so an accepted
        // case still fails the test.
        for (Object[] bad : new Object[][] {{"t", n5_2.e, 7}, {"t", n5_2.b, null}, {"t k", n5_2.b, 7}}) {
            try {
                AppCheckTokenExchanger.createKeyset((String) bad[0], null, null, (n5_2) bad[1], (Integer) bad[2]);
                fail();
            } catch (GeneralSecurityException expected) {
            }
        }
        // toString prints the first five constructor values in order; the sixth, 15, does not
        // appear.
        assertEquals("RemoteEvent{snapshotVersion=1, targetChanges=2, targetMismatches=3, documentUpdates=4, resolvedLimboDocuments=5}",
                new AppCheckTokenExchanger(1, 2, 3, 4, 5, 15).toString());
    }
}
