/*
 * Tests exchanging a request body for an App Check token against a LocalAppCheckServer that is
 * started fresh for every test and reached through the "appcheck.baseUrl" system property. setUp
 * gives the shadowed package a known signing certificate so that the headers the exchanger sends
 * can be checked exactly. Each exchange runs on its own worker thread, and any failure is
 * unwrapped so the FirebaseException reaches the test. Within a test, one backoff object is passed
 * to every call, so its state carries from a failure, to a refused retry, to a later success.
 */
package appcheck.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import app.result.ExchangeResult;

import com.google.android.gms.internal.ads.u0_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.LocalAppCheckServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application context and the shadow package manager that setUp edits.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCheckTokenExchangerTest {
    /**
     * These four bytes become the app's only signature, and the first test hashes them to predict
     * the X-Android-Cert header.
     */
    private static final byte[] CERT = {1, 2, 3, 4};

    private LocalAppCheckServer server;
    private AppCheckTokenExchanger client;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppCheckServer();
        // The property points the exchange at the local server; tearDown clears it so later tests
        // in the same JVM don't inherit a closed server's URL.
        System.setProperty("appcheck.baseUrl", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // Replacing the signatures with CERT alone makes the certificate header deterministic.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature(CERT)};
        // FirebaseApp keeps named apps in a process-wide registry and rejects a name already in
        // use, so each test takes a random UUID name.
        client = new AppCheckTokenExchanger(FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApiKey("test-key").setApplicationId("1:100:android:abc").setProjectId("demo").build(),
                UUID.randomUUID().toString()));
    }

    @After
    public void tearDown() {
        System.clearProperty("appcheck.baseUrl");
        server.close();
    }

    // The client blocks on the heartbeat task, so it runs off the main thread as the app runs it.
    private ExchangeResult exchange(byte[] request, u0_2 backoff) throws Exception {
        // A fresh single-thread executor per call, shut down in finally, keeps no thread alive
        // between calls.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // get() blocks the test thread until the worker returns or throws.
            return worker.submit(() -> client.exchangeToken(request, 2, backoff)).get();
        } catch (ExecutionException e) {
            // Rethrowing the cause lets tests catch FirebaseException directly instead of
            // ExecutionException.
            throw (Exception) e.getCause();
        } finally {
            worker.shutdown();
        }
    }

    private static byte[] debugRequest(String secret) {
        // The secret is inserted as is, so tests only pass plain ids like "s1".
        return ("{\"debugToken\":\"" + secret + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void exchangeSendsTheAppsHeadersAndReturnsTheTokenAndItsTtl() throws Exception {
        // The server accepts a debug secret only after it has been allowed, so this call succeeds.
        server.allowDebugSecret("s1");
        ExchangeResult result = exchange(debugRequest("s1"), new u0_2(2));
        assertEquals(LocalAppCheckServer.tokenFor("1:100:android:abc", "s1"), result.token);
        assertEquals("3600s", result.ttl);

        // Builds the uppercase hex SHA-1 of CERT, two digits per byte (a byte of 10 becomes "0A"),
        // which the X-Android-Cert header must equal.
        StringBuilder certHash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(CERT)) {
            certHash.append(String.format("%02X", b));
        }
        assertEquals(certHash.toString(), server.lastHeaders.getFirst("X-Android-Cert"));
        assertEquals(context.getPackageName(), server.lastHeaders.getFirst("X-Android-Package"));
        // Only the presence of the client header is checked, not its value.
        assertNotNull(server.lastHeaders.getFirst("X-Firebase-Client"));
        assertEquals("application/json", server.lastHeaders.getFirst("Content-Type"));
    }

    @Test
    public void aServerErrorIsThrownAndBacksOffUntilARetryAfterTheBackOff() throws Exception {
        // The same backoff serves all three calls below, so what the failure records governs the
        // next two.
        u0_2 backoff = new u0_2(2);
        try {
            exchange(debugRequest("s2"), backoff);
            fail();
        } catch (FirebaseException e) {
            // "s2" has not been allowed yet, so the server answers 403.
            assertEquals("Error returned from API. code: 403 body: App attestation failed.", e.getMessage());
        }
        // First failure: 2^(1 × jitter 1..1.5) seconds.
        long wait = backoff.b - System.currentTimeMillis();
        // 2^1 s is 2000 ms and 2^1.5 s is about 2828 ms. The lower bound of 1900 leaves room for
        // the time spent since the value was set.
        assertEquals(1, backoff.a);
        assertTrue(wait > 1900 && wait <= 2830);

        // Recording the request count lets the test prove that the blocked retry never reaches the
        // server.
        int sent = server.requests.get();
        try {
            exchange(debugRequest("s2"), backoff);
            fail();
        } catch (FirebaseException e) {
            // While b still lies in the future, the call is refused locally with this message.
            assertEquals("Too many attempts.", e.getMessage());
        }
        assertEquals(sent, server.requests.get());

        server.allowDebugSecret("s2");
        // Sleeps until 20 ms past b, so the next call is no longer blocked.
        Thread.sleep(backoff.b - System.currentTimeMillis() + 20);
        assertEquals(LocalAppCheckServer.tokenFor("1:100:android:abc", "s2"),
                exchange(debugRequest("s2"), backoff).token);
        // A success puts a back to 0 and b back to -1.
        assertEquals(0, backoff.a);
        assertEquals(-1, backoff.b);
    }

    @Test
    public void aBadRequestBlocksForADayAndOtherErrorsForAtMostFourHours() throws Exception {
        u0_2 backoff = new u0_2(2);
        try {
            // "{}" has no debugToken, so the server answers 400.
            exchange("{}".getBytes(StandardCharsets.UTF_8), backoff);
            fail();
        } catch (FirebaseException e) {
            assertEquals("Error returned from API. code: 400 body: Missing debugToken.", e.getMessage());
        }
        // 86_400_000 ms is 24 hours, with 2 s of tolerance.
        assertEquals(86_400_000, backoff.b - System.currentTimeMillis(), 2000);

        // Setting b to -1 lifts the day-long block left by the 400, so the next call reaches the
        // server. With a at 13, the failure makes it 14, and 2^14 s (16384 s) would exceed the
        // expected cap of 14_400_000 ms, which is 4 hours.
        backoff.a = 13;
        backoff.b = -1;
        try {
            exchange(debugRequest("unknown"), backoff);
            fail();
        } catch (FirebaseException expected) {
        }
        assertEquals(14, backoff.a);
        assertEquals(14_400_000, backoff.b - System.currentTimeMillis(), 2000);
    }
}
