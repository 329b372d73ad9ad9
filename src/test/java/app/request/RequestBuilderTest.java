package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.core.ChangeType;
import app.dispatch.HeartbeatController;
import app.futures.BaseFuture;
import app.futures.FutureCallable;
import app.heartbeat.HeartbeatInfo;
import app.local.QueryData;
import app.model.MutableDocument;
import app.oblanex.ExtractorListener;
import app.oblanex.ExtractorSessionStore;
import app.oblanex.FileStore;
import app.oblanex.PackStorage;
import app.oblanex.PackTransferTask;
import app.oblanex.ServiceFactory;
import app.platform.UserAgentPublisher;
import app.remote.LocalStore;
import app.remote.TargetState;
import app.rpc.RpcClient;
import app.signin.SignInOptions;
import app.tasks.TaskExecutor;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.firebase_auth_api.a8_2;
import com.google.android.gms.internal.firebase_auth_api.b0_2;
import com.google.android.gms.internal.firebase_auth_api.b6_2;
import com.google.android.gms.internal.firebase_auth_api.b8_2;
import com.google.android.gms.internal.firebase_auth_api.c2_2;
import com.google.android.gms.internal.firebase_auth_api.c8;
import com.google.android.gms.internal.firebase_auth_api.d8_2;
import com.google.android.gms.internal.firebase_auth_api.f5_2;
import com.google.android.gms.internal.firebase_auth_api.i9_2;
import com.google.android.gms.internal.firebase_auth_api.m5_2;
import com.google.android.gms.internal.firebase_auth_api.w8_2;
import com.google.android.gms.internal.firebase_auth_api.zzaia;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.ResourcePath;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationTokenResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    /**
     * Wraps a fixed value in a TaskExecutor whose supplier returns it, for the provider arguments
     * of the produce test.
     */
    private static TaskExecutor provider(Object value) {
        return new TaskExecutor(() -> value);
    }

    /**
     * Builds a document key from a slash-separated path such as rooms/a.
     */
    private static DocumentKey key(String path) {
        return new DocumentKey(ResourcePath.fromString(path));
    }

    @Test
    public void produceBuildsPackTransferTaskFromProviders() {
        FileStore fileStore = new FileStore(new java.io.File("packs"), null);
        PackStorage storage = new PackStorage(fileStore);
        ExtractorListener listener = new ExtractorListener() {};
        ExtractorSessionStore sessions = new ExtractorSessionStore(fileStore, null, storage, null);
        Object executor = new Object();
        ServiceFactory service = () -> "service";
        // The argument order is service, sessions, executor, storage, listener, file store. The
        // task keeps file store, sessions, storage and listener as resolved values, while service
        // and executor stay providers that are resolved on produce().
        RequestBuilder builder = new RequestBuilder(service, provider(sessions), provider(executor), provider(storage), provider(listener), provider(fileStore));

        PackTransferTask task = (PackTransferTask) builder.produce();

        assertSame(fileStore, task.fileStore);
        assertSame(sessions, task.sessionStore);
        assertSame(storage, task.storage);
        assertSame(listener, task.listener);
        assertEquals("service", task.service.produce());
        assertSame(executor, task.executor.produce());
    }

    @Test
    public void signInSendsRequestAndErrorFailsCallWithStatus() {
        AtomicReference<c2_2> sent = new AtomicReference<>();
        AtomicReference<w8_2> reply = new AtomicReference<>();
        b0_2 result = new b0_2();
        // The runner only records the request and its reply channel, so the test can inspect what
        // was sent and then answer it by hand.
        i9_2 runner = new i9_2((request, callback) -> {
            sent.set(request);
            reply.set(callback);
        });
        RequestBuilder builder = new RequestBuilder("secret", "tenant", null, result, runner, "ann@example.com");

        builder.h(new zzaia("refresh", "id-token", 3600L, "Bearer"));

        // The sent request is expected to carry the email, the secret constructor argument and the
        // id token from the zzaia in its fields a, b and e.
        assertEquals("ann@example.com", sent.get().a);
        assertEquals("secret", sent.get().b);
        assertEquals("id-token", sent.get().e);
        // Replying with an error string is expected to fail the task of result with an
        // ApiException instead of completing it.
        reply.get().zza_3("INVALID_PASSWORD : wrong");
        ApiException failure = (ApiException) result.a.getTask().getException();
        assertEquals(17009, failure.getStatusCode());
    }

    /**
     * One object that satisfies both heartbeat interfaces and reports the code fixed at
     * construction.
     */
    static final class Heartbeat implements HeartbeatInfo, HeartbeatController {
        final int code;

        Heartbeat(int code) {
            this.code = code;
        }

        @Override
        public int getHeartbeatCode() {
            return code;
        }
    }

    @Test
    public void fillRequestBundleAddsKeysTokenHeartbeatAndSends() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Installing a package entry for com.google.android.gms lets gmsv report its version code;
        // the next test installs none and sees 0.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 240915000;
        shadowOf(context.getPackageManager()).installPackage(gms);
        // initializeApp throws for a name already in use, so each test gives its app a distinct
        // name.
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:42:android:abc").setApiKey("key").setProjectId("proj").build(), "rb-test");
        InstallationTokenResult token = new InstallationTokenResult() {
            @Override
            public String getToken() {
                return "fis-token";
            }
        };
        FirebaseInstallationsApi installations = refresh -> Tasks.forResult(token);
        // Heartbeat code 3 makes the client log-type and client headers appear; the next test uses
        // 1 and expects both absent.
        Provider<Object> heartbeat = () -> new Heartbeat(3);
        Provider<Object> userAgent = () -> (UserAgentPublisher) () -> "fire-core/20.4.2";
        RequestBuilder builder = new RequestBuilder(new PackageMetadata(context), new RpcClient(context), userAgent, heartbeat, installations, app);
        Bundle data = new Bundle();

        // The installations token is awaited, which is not allowed on the main thread.
        Thread worker = new Thread(() -> builder.fillRequestBundle("app-id", "42", "*", data));
        worker.start();
        worker.join();

        assertEquals("*", data.getString("scope"));
        assertEquals("42", data.getString("sender"));
        assertEquals("app-id", data.getString("appid"));
        assertEquals("1:42:android:abc", data.getString("gmp_app_id"));
        assertEquals("240915000", data.getString("gmsv"));
        assertEquals("fis-token", data.getString("Goog-Firebase-Installations-Auth"));
        // Only the length of the app-name hash is checked, not its content.
        assertEquals("2", data.getString("Firebase-Client-Log-Type"));
        assertEquals("fire-core/20.4.2", data.getString("Firebase-Client"));
        assertEquals(27, data.getString("firebase-app-name-hash").length());
        // The fill also sends the request: the first broadcast targets the Play services package
        // and carries the same installations token.
        Intent request = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.google.android.gms", request.getPackage());
        assertEquals("fis-token", request.getStringExtra("Goog-Firebase-Installations-Auth"));
    }

    @Test
    public void fillRequestBundleLeavesClientHeadersOutWithoutHeartbeat() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:42:android:abc").setApiKey("key").setProjectId("proj").build(), "rb-none");
        // A failed token task leaves the auth key out of the bundle instead of failing the fill.
        FirebaseInstallationsApi installations = refresh -> Tasks.forException(new IOException("offline"));
        Provider<Object> heartbeat = () -> new Heartbeat(1);
        Provider<Object> userAgent = () -> (UserAgentPublisher) () -> "fire-core/20.4.2";
        RequestBuilder builder = new RequestBuilder(new PackageMetadata(context), new RpcClient(context), userAgent, heartbeat, installations, app);
        Bundle data = new Bundle();

        Thread worker = new Thread(() -> builder.fillRequestBundle("app-id", "42", "*", data));
        worker.start();
        worker.join();

        // With no Play services package installed the version reads 0, and cliv still carries the
        // client version string.
        assertEquals("0", data.getString("gmsv"));
        assertFalse(data.containsKey("Goog-Firebase-Installations-Auth"));
        assertFalse(data.containsKey("Firebase-Client-Log-Type"));
        assertFalse(data.containsKey("Firebase-Client"));
        assertEquals("fiid-21.1.0", data.getString("cliv"));
    }

    @Test
    public void targetAggregationRecordsChangesOnlyForSettledTargets() {
        LocalStore store = new LocalStore();
        QueryData query = new QueryData();
        store.targets.put(1, query);
        DocumentKey held = key("rooms/a");
        DocumentKey fresh = key("rooms/b");
        store.keyIndex.keysForTarget(1).keys.add(held);
        HashMap states = new HashMap();
        HashMap documents = new HashMap();
        HashMap targetsByKey = new HashMap();
        RequestBuilder builder = new RequestBuilder(states, documents, targetsByKey, null, null, store);
        MutableDocument document = new MutableDocument();

        assertSame(query, builder.getQueryData(1));
        // held is already in target 1's key set and fresh is not. held is expected to be recorded
        // as REMOVED with its document stored, while fresh gets no change entry but is still
        // mapped to target 1 in targetsByKey.
        builder.markDocumentChange(1, held, document);
        builder.markDocumentChange(1, fresh, null);

        TargetState state = builder.getOrCreateTargetState(1);
        assertTrue(state.hasChanges);
        assertEquals(ChangeType.REMOVED, state.documentChanges.get(held));
        assertFalse(state.documentChanges.containsKey(fresh));
        assertSame(document, documents.get(held));
        assertEquals(Collections.singleton(1), targetsByKey.get(fresh));
        assertFalse(builder.hasTarget(2));

        // A pending response makes target 1 unsettled, so hasTarget and getQueryData report
        // nothing for it and the change for rooms/c is ignored. targetsByKey therefore still holds
        // only held and fresh.
        state.pendingResponses = 1;
        assertFalse(builder.hasTarget(1));
        assertNull(builder.getQueryData(1));
        builder.markDocumentChange(1, key("rooms/c"), document);
        assertEquals(2, targetsByKey.size());
    }

    @Test
    public void resetTargetMarksHeldKeysOnFreshStateAndRejectsBusyTarget() {
        LocalStore store = new LocalStore();
        store.targets.put(1, new QueryData());
        DocumentKey held = key("rooms/a");
        store.keyIndex.keysForTarget(1).keys.add(held);
        HashMap states = new HashMap();
        RequestBuilder builder = new RequestBuilder(states, new HashMap(), new HashMap(), null, null, store);
        TargetState old = builder.getOrCreateTargetState(1);
        // Seeds a change on the existing state so the test can see resetTarget replace the state
        // rather than edit it.
        old.documentChanges.put(key("rooms/z"), ChangeType.ADDED);

        builder.resetTarget(1);

        TargetState fresh = (TargetState) states.get(1);
        assertTrue(fresh != old);
        // The new state holds only the keys the store lists for target 1, each marked REMOVED; the
        // seeded rooms/z entry is gone.
        assertEquals(Collections.singletonMap(held, ChangeType.REMOVED), fresh.documentChanges);
        fresh.pendingResponses = 2;
        // resetTarget fails an assertion both while responses are pending and for target 7, which
        // the store does not know.
        assertThrows(AssertionError.class, () -> builder.resetTarget(1));
        assertThrows(AssertionError.class, () -> builder.resetTarget(7));
    }

    @Test
    public void hmacParametersBuiltAndOutOfRangeValuesRejected() throws Exception {
        RequestBuilder builder = new RequestBuilder(null, null, null, f5_2.p, new f5_2("TINK"), null);
        builder.setAesKeySize(16);
        builder.setHmacKeySize(32);
        builder.setIvSize(16);
        builder.setTagSize(32);

        // With AES key 16, HMAC key 32, IV 16 and tag 32 the parameters build, and the hash type
        // equals the fourth constructor argument.
        b6_2 parameters = builder.buildHmacParameters();

        assertEquals(16, parameters.aesKeySize);
        assertEquals(32, parameters.tagSize);
        assertSame(f5_2.p, parameters.hashType);
        // The setters check eagerly: 20 is rejected as an AES key size, 15 as an HMAC key size, 17
        // as an IV size and 9 as a tag size.
        assertThrows(InvalidAlgorithmParameterException.class, () -> builder.setAesKeySize(20));
        assertThrows(InvalidAlgorithmParameterException.class, () -> builder.setHmacKeySize(15));
        assertThrows(GeneralSecurityException.class, () -> builder.setIvSize(17));
        assertThrows(GeneralSecurityException.class, () -> builder.setTagSize(9));
        // A tag size of 33 passes the setter but fails at build time, and 21 fails likewise once
        // config is f5_2.n. The upper tag bound is checked only in buildHmacParameters, against
        // whatever config holds then.
        builder.setTagSize(33);
        assertThrows(GeneralSecurityException.class, builder::buildHmacParameters);
        builder.config = f5_2.n;
        builder.setTagSize(21);
        assertThrows(GeneralSecurityException.class, builder::buildHmacParameters);
        builder.config = null;
        GeneralSecurityException unset = assertThrows(GeneralSecurityException.class, builder::buildHmacParameters);
        assertEquals("hash type is not set", unset.getMessage());
    }

    @Test
    public void eciesParametersNeedSupportedDemAndMatchingPointFormat() throws Exception {
        a8_2 sha256 = new a8_2("SHA256");
        f5_2 variant = new f5_2("NO_PREFIX");
        RequestBuilder nist = new RequestBuilder(sha256, new c8("UNCOMPRESSED"), null, variant, null, new b8_2("NIST_P256"));
        // AES128_GCM_RAW is accepted as the DEM, while AES128_EAX_RAW is rejected as soon as it is
        // set.
        nist.setDemParameters(new m5_2("AES128_GCM_RAW"));

        d8_2 parameters = nist.buildEciesParameters();

        assertEquals(new m5_2("AES128_GCM_RAW"), parameters.demParameters);
        assertThrows(GeneralSecurityException.class, () -> nist.setDemParameters(new m5_2("AES128_EAX_RAW")));
        // With curve b8_2.e and COMPRESSED point format the build fails while latest holds a
        // value, and succeeds once latest is null, keeping that curve type.
        RequestBuilder x25519 = new RequestBuilder(sha256, new c8("COMPRESSED"), new m5_2("AES256_SIV_RAW"), variant, null, b8_2.e);
        assertThrows(GeneralSecurityException.class, x25519::buildEciesParameters);
        x25519.latest = null;
        assertSame(b8_2.e, x25519.buildEciesParameters().curveType);
    }

    @Test
    public void toUriBuildsSharedAndTypedAndroidUris() {
        Application context = RuntimeEnvironment.getApplication();
        RequestBuilder shared = new RequestBuilder(context);
        shared.setModuleName("my_module");
        shared.setPath("/a/b.txt");

        Uri uri = shared.toUri();

        // Module my_module with path /a/b.txt yields /files/my_module/shared/a/b.txt under the
        // package authority.
        assertEquals("android://" + context.getPackageName() + "/files/my_module/shared/a/b.txt", uri.toString());
        RequestBuilder typed = new RequestBuilder(context);
        typed.setAccount(new Account("ann@example.com", "com.google"));
        typed.setPath("x");
        typed.addTransform("compress");
        typed.addTransform("encrypt");
        // Without a module name the account puts the path under files/common/type:name, and the
        // transforms are joined with + into a transform= fragment.
        Uri typedUri = typed.toUri();
        assertEquals("/files/common/com.google:ann@example.com/x", typedUri.getPath());
        assertEquals("transform=compress+encrypt", typedUri.getEncodedFragment());
        // A module name such as My-Module, or the name shared, fails an assertion.
        assertThrows(AssertionError.class, () -> typed.setModuleName("My-Module"));
        assertThrows(AssertionError.class, () -> typed.setModuleName("shared"));
        // An account type that contains a colon makes toUri fail an assertion.
        typed.setAccount(new Account("ann", "com:google"));
        assertThrows(AssertionError.class, typed::toUri);
    }

    @Test
    public void futuresShareOneSerialChainAndRetryAfterFailure() throws Exception {
        SettableFuture<Object> first = SettableFuture.create();
        ArrayDeque<ListenableFuture> answers = new ArrayDeque<>();
        answers.add(first);
        answers.add(Futures.immediateFuture("second"));
        AtomicInteger calls = new AtomicInteger();
        FutureCallable callable = () -> {
            calls.incrementAndGet();
            return answers.poll();
        };
        RequestBuilder builder = new RequestBuilder(callable);

        // The second call shares the first one's pending call, so the callable has run only once
        // while first is unsettled.
        BaseFuture a = builder.fetchOrSharedFuture();
        BaseFuture b = builder.fetchOrSharedFuture();
        assertEquals(1, calls.get());
        // Failing first fails a, but b gets a fresh call that yields second, which brings the call
        // count to 2.
        first.setException(new IOException("offline"));

        ExecutionException failure = assertThrows(ExecutionException.class, () -> a.get(5, TimeUnit.SECONDS));
        assertTrue(failure.getCause() instanceof IOException);
        assertEquals("second", b.get(5, TimeUnit.SECONDS));
        assertEquals(2, calls.get());
        answers.add(Futures.immediateFuture("v5"));
        // getNextFuture(5) yields the next answer, v5, while getNextFuture(3) comes back already
        // cancelled.
        assertEquals("v5", builder.getNextFuture(5).get());
        assertTrue(builder.getNextFuture(3).isCancelled());
    }

    @Test
    public void clientSettingsKeepViewAndCopyOfScopes() {
        Set<String> scopes = new HashSet<>(Collections.singleton("email"));
        // Adding profile after construction shows that source follows later changes to the passed
        // set while state is a snapshot. config defaults to SignInOptions.DEFAULT, and a null
        // scope set gives an empty state.
        RequestBuilder settings = new RequestBuilder(scopes, "account", "server-id");
        scopes.add("profile");

        assertTrue(((Set) settings.source).contains("profile"));
        assertEquals(Collections.singleton("email"), settings.state);
        assertSame(SignInOptions.DEFAULT, settings.config);
        assertTrue(((Set) new RequestBuilder(null, "account", "server-id").state).isEmpty());
    }
}
