/*
 * Tests the App Check token provider against a local server. setUp points the provider at that
 * server through a system property and creates a Firebase app under a random name. Each test
 * builds a provider whose callbacks run inline while blocking work goes to a single background
 * thread. The tests check that a debug secret is created once and persisted per app, that an
 * allowed secret is exchanged for tokens with the expected lifetimes, and that a preset secret is
 * used without being stored.
 */
package app.appcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.LocalAppCheckServer;
import com.google.firebase.appcheck.debug.InternalDebugSecretProvider;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCheckTokenProviderTest {
    private static final String APP_ID = "1:100:android:abc";

    private LocalAppCheckServer server;
    private ExecutorService blocking;
    private FirebaseApp app;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppCheckServer();
        // This must be set before any provider is built so that its requests reach the local
        // server, and tearDown clears it again.
        System.setProperty("appcheck.baseUrl", server.baseUrl());
        blocking = Executors.newSingleThreadExecutor();
        // The random app name keeps each test's app, and with it the persisted secret store, apart
        // from the other tests.
        app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApiKey("test-key").setApplicationId(APP_ID).setProjectId("demo").build(), UUID.randomUUID().toString());
    }

    @After
    public void tearDown() {
        System.clearProperty("appcheck.baseUrl");
        blocking.shutdownNow();
        server.close();
    }

    private AppCheckTokenProvider provider(InternalDebugSecretProvider preset) {
        // The preset supplier may return null, as the first test passes. Both plain executors run
        // callbacks on the calling thread.
        return new AppCheckTokenProvider(app, () -> preset, Runnable::run, Runnable::run, blocking);
    }

    /**
     * Waits up to ten seconds for completion, then rethrows the task's failure or returns its
     * result.
     */
    static <T> T await(Task<T> task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(Runnable::run, t -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        return task.getResult();
    }

    @Test
    public void tokensAreExchangedForTheStoredDebugSecret() throws Exception {
        AppCheckTokenProvider provider = provider(null);
        String secret = (String) provider.initTask.getResult();
        // The secret is created once and kept: a second provider of the app loads the same one.
        assertEquals(secret, provider(null).initTask.getResult());
        server.allowDebugSecret(secret);

        AppCheckToken token = (AppCheckToken) await(provider.getToken());
        assertEquals(LocalAppCheckServer.tokenFor(APP_ID, secret), token.getToken());
        long lifetime = token.getExpireTimeMillis() - System.currentTimeMillis();
        // A standard token lives about one hour: 3,600,000 ms at most, with up to ten seconds
        // allowed for the exchange itself.
        assertTrue(lifetime > 3590_000 && lifetime <= 3600_000);

        AppCheckToken limited = (AppCheckToken) await(provider.getLimitedUseToken());
        lifetime = limited.getExpireTimeMillis() - System.currentTimeMillis();
        // A limited-use token lives about five minutes instead, with the same ten-second
        // allowance.
        assertTrue(lifetime > 290_000 && lifetime <= 300_000);
    }

    @Test
    public void aPresetDebugSecretIsUsedAndNoneIsStored() throws Exception {
        server.allowDebugSecret("preset-secret");
        AppCheckToken token = (AppCheckToken) await(provider(() -> "preset-secret").getToken());
        assertEquals(LocalAppCheckServer.tokenFor(APP_ID, "preset-secret"), token.getToken());
        assertNull(app.getApplicationContext()
                .getSharedPreferences("com.google.firebase.appcheck.debug.store." + app.getPersistenceKey(), 0)
                .getString("com.google.firebase.appcheck.debug.DEBUG_SECRET", null));
    }
}
