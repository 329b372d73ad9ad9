/*
 * Exercises MultiHandler, which wraps a collaborator together with an integer kind and, depending
 * on what it wraps, acts as consent state, event logger, crash-report sender, task listener,
 * remote-call dispatcher, sign-in store, provider, JSON serializer or androidx/Room helper. Each
 * test builds a MultiHandler around a real or fake collaborator, calls the one method that role
 * uses, then checks the collaborator's visible state. The tests run under Robolectric, so Bundle,
 * Parcel, Binder, SharedPreferences and app files behave as on a device. The Remote binder below
 * records what the proxies send, and ShadowLog is cleared before a log line is read.
 */
package app.dispatch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.fragment.app.f_2;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.firebase_auth_api.j2_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import app.serialization.json.FallbackObjectEncoder;
import async.SuspendedCall;
import backend.Backend;
import backend.BackendHandle;
import client.RemoteClient;
import client.RemoteServiceProxy;
import db.SchemaMigration;
import flags.ConsentSource;
import flags.ConsentType;
import flags.EventClient;
import flags.FlagService;
import flags.EventLog;
import flags.LogForwarder;
import ipc.FollowUpClient;
import ipc.FollowUpServiceProxy;
import ipc.RequestClient;
import ipc.RequestServiceProxy;
import json.JsonConfig;
import mfa.TotpSecret;
import requests.FollowUpRequest;
import requests.Request;
import result.FailedResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MultiHandlerTest {
    /**
     * Application context used for the token file, the sign-in SharedPreferences and the files
     * directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A remote service: answers each call's callback binder with its status code. */
    private static final class Remote extends Binder {
        /**
         * Each transaction appends one "code:..." string in arrival order, so one assertion checks
         * both the order and the arguments of several calls.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Written back to the callback. Status 0 leads to a successful task. The test that builds
         * Remote(7) sees 7 come back as the ApiException status code.
         */
        final int status;

        Remote(int status) {
            this.status = status;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The interface token is the first thing in the parcel. It must be read before any
            // argument so that the later reads line up, and it must match the "svc" descriptor the
            // proxies are built with.
            data.enforceInterface("svc");
            // Code 1 carries an int and a string but no callback, so nothing is answered. For the
            // RemoteClient call the test expects the int 1 and the "p" the payload wrote.
            if (code == 1) {
                calls.add(code + ":" + data.readInt() + ":" + data.readString());
                return true;
            }
            // Every other code carries a callback binder, an int that is skipped, then a Bundle
            // whose "arg" string is recorded. The reads must stay in this order.
            IBinder callback = data.readStrongBinder();
            data.readInt();
            calls.add(code + ":" + data.readBundle(getClass().getClassLoader()).getString("arg"));
            // The status is sent to the callback as transaction 1 before onTransact returns, which
            // lets the test check the task right after accept() returns.
            Parcel answer = Parcel.obtain();
            answer.writeInt(status);
            try {
                callback.transact(1, answer, null, 0);
            } catch (android.os.RemoteException e) {
                // Turns a failed callback into a test failure instead of dropping it.
                throw new AssertionError(e);
            } finally {
                answer.recycle();
            }
            return true;
        }
    }

    /**
     * Builds a one-key Bundle whose "arg" value Remote records after the code.
     */
    private static Bundle arg(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("arg", value);
        return bundle;
    }

    @Test
    public void consentCodesMapToSourcesAndPrintInTypeOrder() {
        // Each code is tried on a fresh MultiHandler(15) so earlier codes cannot leak. toString
        // prints "1" followed by one digit per consent type, and AD_STORAGE is the first type. For
        // example, -30 gives "17000". Note that -20 and 0 both print 5, and 99 prints 0, the same
        // digit as an unset type.
        int[] codes = {-30, -20, -10, 0, 30, 99};
        String expected = "753540";
        for (int i = 0; i < codes.length; i++) {
            MultiHandler consent = new MultiHandler(15);
            consent.setConsentFromCode(ConsentType.AD_STORAGE, codes[i]);
            assertEquals("1" + expected.charAt(i) + "000", consent.toString());
        }
        // The map is changed after it is handed to the constructor. AD_STORAGE still prints 0 in
        // "10035", which shows the constructor copies the entries instead of keeping the map. The
        // last two digits come from the manifest and API entries.
        EnumMap<ConsentType, ConsentSource> given = new EnumMap<>(ConsentType.class);
        given.put(ConsentType.AD_USER_DATA, ConsentSource.MANIFEST);
        MultiHandler copy = new MultiHandler(given);
        given.put(ConsentType.AD_STORAGE, ConsentSource.TCF);
        copy.putConsentStatus(ConsentType.AD_PERSONALIZATION, ConsentSource.API);
        assertEquals("10035", copy.toString());
    }

    @Test
    public void eventsArePostedToTheServiceAndLogLinesGoByLevel() {
        FlagService service = new FlagService(new EventLog());
        // Runnable::run makes the client post inline, so service.events is filled by the time
        // logEvent returns.
        MultiHandler events = new MultiHandler(new EventClient(service, Runnable::run), 0);
        Bundle params = new Bundle();
        events.logEvent("app-1", params, "purchase");
        // logEvent takes params before the name, but the service records appId, name, then the
        // same Bundle instance.
        assertEquals(Arrays.asList("app-1", "purchase", params), Arrays.asList(service.events.get(0)));

        MultiHandler forwarder = new MultiHandler(new LogForwarder(service), 0);
        // Levels map to priorities that do not rise in order: level 2 is ERROR while 3 is DEBUG.
        // Each line goes to tag "FA" as the text, ": ", then the arguments joined with ", ".
        int[] levels = {1, 2, 3, 4, 5};
        int[] priorities = {Log.VERBOSE, Log.ERROR, Log.DEBUG, Log.INFO, Log.WARN};
        for (int i = 0; i < levels.length; i++) {
            // Cleared on each pass so that get(0) is the line for this level alone.
            ShadowLog.clear();
            forwarder.logWithLevel(levels[i], "line", Arrays.asList("a", "b"), false, true);
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("FA").get(0);
            assertEquals(priorities[i], item.type);
            assertEquals("line: a, b", item.msg);
        }
    }

    @Test
    public void anEventWithoutAppIdIsLoggedAsAnErrorAndNotPosted() {
        FlagService service = new FlagService(new EventLog());
        ShadowLog.clear();
        // An empty appId blocks the post and logs an error that names the event.
        new MultiHandler(new EventClient(service, Runnable::run), 0).logEvent("", new Bundle(), "purchase");
        assertTrue(service.events.isEmpty());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FA").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("AppId not known when logging event: purchase", item.msg);
    }

    @Test
    public void cachedCrashReportsAreSentOnceSettingsArrive() throws Exception {
        CrashlyticsController controller = new CrashlyticsController();
        controller.m.cached.add("report-1");
        com.google.firebase.crashlytics.c_2 crashlytics = new com.google.firebase.crashlytics.c_2();
        crashlytics.c = controller;
        // A report queued before settings arrive must stay unsent until then() gets non-null
        // settings. The null call checks that nothing is sent early.
        MultiHandler sender = new MultiHandler(crashlytics, 0);
        sender.then((Object) null);
        assertTrue(controller.m.sent.isEmpty());
        // Non-null settings send the cached report and return a successful task. The controller's
        // task must also be complete after this.
        assertTrue(sender.then(new settings.AppSettings() { }).isSuccessful());
        assertEquals(Collections.singletonList("report-1"), controller.m.sent);
        assertTrue(controller.r.getTask().isComplete());
    }

    @Test
    public void theTokenIsStoredAndRemoteCallsReachTheService() throws Exception {
        RegistrationIntentService registration = new RegistrationIntentService(context);
        // A successful token task writes the token, as UTF-8, to TOKEN_FILE in the app's files.
        new MultiHandler(registration, 0).onComplete(Tasks.forResult("fcm-token"));
        try (InputStream in = context.openFileInput(RegistrationIntentService.TOKEN_FILE)) {
            assertEquals("fcm-token", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // One Remote is shared by the one-way call and the request, so its log proves the order:
        // code 1 first, then code 2 with arg "r".
        Remote remote = new Remote(0);
        TaskCompletionSource oneWay = new TaskCompletionSource();
        // Kind 0 around a Payload writes the payload into the one-way call. The task completes
        // even though Remote sends no answer for code 1.
        new MultiHandler((common.Payload) (dest, flags) -> dest.writeString("p"), 0)
                .accept(new RemoteClient(new RemoteServiceProxy(remote, "svc")), oneWay);
        TaskCompletionSource request = new TaskCompletionSource();
        new MultiHandler(new Request(arg("r")), 4).accept(new RequestClient(new RequestServiceProxy(remote, "svc")), request);
        assertEquals(Arrays.asList("1:1:p", "2:r"), remote.calls);
        assertTrue(oneWay.getTask().isSuccessful());
        assertTrue(request.getTask().isSuccessful());

        TaskCompletionSource followUp = new TaskCompletionSource();
        Remote refusing = new Remote(7);
        // Kind 5 sends the follow-up as code 3. The refusing remote answers with status 7, which
        // fails the task with an ApiException carrying 7.
        new MultiHandler(new FollowUpRequest(arg("f")), 5)
                .accept(new FollowUpClient(new FollowUpServiceProxy(refusing, "svc")), followUp);
        assertEquals(Collections.singletonList("3:f"), refusing.calls);
        assertEquals(7, ((ApiException) followUp.getTask().getException()).getStatusCode());
    }

    @Test
    public void theSignInStoreLoadsTheSavedAccountAndClears() throws Exception {
        // The stored default account id "u1" selects the account and options keys suffixed ":u1".
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        prefs.edit().putString("defaultGoogleSignInAccount", "u1").putString("googleSignInAccount:u1", "{\"id\":\"u1\"}")
                .putString("googleSignInOptions:u1", "{\"scopes\":[]}").commit();
        MultiHandler signIn = MultiHandler.getInstance(context);
        // getInstance hands back the same object on a second call with the same context.
        assertSame(signIn, MultiHandler.getInstance(context));
        SignInStore store = (SignInStore) signIn.value;
        assertEquals("{\"id\":\"u1\"}", store.account);
        // The options are parsed as JSON, and an empty scopes array stays empty.
        assertEquals(0, store.options.json.getJSONArray("scopes").length());
        // Clearing removes every key in this preferences file, not only the account keys.
        signIn.clearStoredData();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void aTotpEnrolmentResponseBecomesTheSecret() throws Exception {
        FirebaseAuth auth = FirebaseAuth.zza(null, null);
        MultiHandler enrol = new MultiHandler(auth, 0);
        // then() copies the session info, shared key and algorithm from the response into a
        // TotpSecret and attaches the auth instance. The constructor takes them in the order
        // session, key, algorithm.
        TotpSecret secret = (TotpSecret) ((Task) enrol.then(Tasks.forResult(new j2_2("session", "JBSWY3DP", "SHA1")))).getResult();
        assertEquals("JBSWY3DP", secret.sharedSecretKey);
        assertEquals("SHA1", secret.hashAlgorithm);
        assertEquals("session", secret.sessionInfo);
        assertSame(auth, secret.auth);
        IllegalStateException failure = new IllegalStateException("denied");
        // A failed task yields a task holding the very same exception.
        assertSame(failure, ((Task) enrol.then(Tasks.forException(failure))).getException());
    }

    @Test
    public void providersGiveThePackageNameABackendHandleOrTheValue() {
        // Kind 9 returns the package name of the supplied context. Kind 20 wraps the supplied
        // backend in a BackendHandle.
        assertEquals(context.getPackageName(), new MultiHandler((provide.ContextSource) () -> context, 9).get());
        Backend backend = new Backend() { };
        assertSame(backend, ((BackendHandle) new MultiHandler((lazy.InstanceSource) () -> backend, 20).get()).backend);
        Object app = new Object();
        assertSame(app, MultiHandler.of(app).get());
        try {
            // of() rejects null with a NullPointerException, so a provider never holds null.
            MultiHandler.of(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void serializeWritesJson() {
        // LinkedHashMap keeps insertion order, so the expected text is fixed. Integers print
        // without a fraction, and 3.5 keeps its fraction.
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("n", 1);
        value.put("list", Arrays.asList(2, 3.5));
        MultiHandler json = new MultiHandler(new JsonConfig(new HashMap(), new HashMap(), new FallbackObjectEncoder(), false), 0);
        assertEquals("{\"n\":1,\"list\":[2,3.5]}", json.serialize(value));
    }

    @Test
    public void androidxAndRoomHelpersDoTheirWork() throws Exception {
        MultiHandler migrations = new MultiHandler(0);
        SchemaMigration oneToThree = new SchemaMigration(1, 3);
        // Migrations are indexed by start version, then in a TreeMap by end version. Key 1
        // therefore holds ends [2, 3] in sorted order even though 1→3 was added between them, and
        // 2→3 goes under key 2.
        migrations.addMigrations(new SchemaMigration(1, 2), oneToThree, new SchemaMigration(2, 3));
        Map<Integer, TreeMap<Integer, SchemaMigration>> byStart = (Map) migrations.value;
        assertEquals(Arrays.asList(2, 3), new ArrayList<>(byStart.get(1).keySet()));
        assertSame(oneToThree, byStart.get(1).get(3));

        f_2 host = new f_2();
        List<String> ran = new ArrayList<>();
        host.e.pendingActions.add(() -> ran.add("commit"));
        // The queued action must have run by the time executePendingTransactions returns.
        new MultiHandler(host, 0).executePendingTransactions();
        assertEquals(Collections.singletonList("commit"), ran);

        InputStream stream = new ByteArrayInputStream(new byte[0]);
        MultiHandler once = new MultiHandler(stream, 0);
        // The stream is handed out once. A second take returns null, so only one caller gets it.
        assertSame(stream, once.takeStream());
        assertNull(once.takeStream());

        File file = new File(context.getFilesDir(), "upload.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Left open: closing a descriptor under Robolectric needs java.io opened to it.
        FileChannel channel = new MultiHandler(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0).b();
        // Reading into an 8-byte buffer returns 3, the whole file, so the channel starts at
        // position 0.
        assertEquals(3, channel.read(ByteBuffer.allocate(8)));

        List<Object> resumed = new ArrayList<>();
        SuspendedCall call = new SuspendedCall() {
            public void resumeWith(Object result) {
                resumed.add(result);
            }

            public void cancel(Throwable cause) {
                resumed.add("cancelled");
            }
        };
        // Kind 12 resumes the call with the result on success and calls cancel on a cancelled
        // task. On failure it resumes with a FailedResult that wraps the exception.
        MultiHandler coroutine = new MultiHandler(call, 12);
        coroutine.onComplete(Tasks.forResult("done"));
        coroutine.onComplete(Tasks.forCanceled());
        IllegalStateException failure = new IllegalStateException();
        coroutine.onComplete(Tasks.forException(failure));
        assertEquals(Arrays.asList("done", "cancelled"), resumed.subList(0, 2));
        assertSame(failure, ((FailedResult) resumed.get(2)).exception);
        // Three onComplete calls give exactly three callbacks, so no outcome resumes twice.
        assertEquals(3, resumed.size());
    }
}
