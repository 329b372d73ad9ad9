/*
 * Runs the app-check TokenRefresher against a LocalAppCheckServer, whose base URL reaches the code
 * through a system property. setUp creates a Firebase app under a random name, so each test gets
 * its own instance. It installs an AppCheckTokenProvider on that app's app-check and keeps the
 * secret the provider's init task yields. tearDown clears the property and stops both executors
 * and the server. One test checks the retry backoff when the server rejects fetches; the other
 * checks a successful fetch once the server allows the secret.
 */
package app.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.appcheck.AppCheckTokenProvider;
import app.async.DispatchRunnable;
import app.credentials.AppCheckTokenSource;
import app.dispatch2.DispatchCallback;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.LocalAppCheckServer;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRefresherTest {
    private LocalAppCheckServer server;
    private ExecutorService blocking;
    private ScheduledThreadPoolExecutor scheduler;
    private DefaultFirebaseAppCheck appCheck;
    private String secret;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppCheckServer();
        System.setProperty("appcheck.baseUrl", server.baseUrl());
        blocking = Executors.newSingleThreadExecutor();
        scheduler = new ScheduledThreadPoolExecutor(1);
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApiKey("test-key").setApplicationId("1:100:android:abc").setProjectId("demo").build(),
                UUID.randomUUID().toString());
        // getResult on the next line does not wait and throws on a Task that has not finished, so
        // the init task must already be complete when the constructor returns.
        AppCheckTokenProvider provider = new AppCheckTokenProvider(app, () -> null, Runnable::run, Runnable::run, blocking);
        secret = (String) provider.initTask.getResult();
        appCheck = (DefaultFirebaseAppCheck) FirebaseAppCheck.getInstance(app);
        // Puts the provider on the app-check instance that the refreshers below use.
        appCheck.provider = provider;
    }

    @After
    public void tearDown() {
        System.clearProperty("appcheck.baseUrl");
        scheduler.shutdownNow();
        blocking.shutdownNow();
        server.close();
    }

    /**
     * Polls every 10 ms and fails the test if the condition still does not hold after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void aFailedFetchBacksOffFrom30To960SecondsAndReschedules() throws Exception {
        TokenRefresher refresher = new TokenRefresher(appCheck, Runnable::run, scheduler);
        ScheduledFuture previous = null;
        // The expected delays double from 30 seconds on each failure and stop at 960, so the
        // seventh failure repeats 960.
        for (long delay : new long[] {30, 60, 120, 240, 480, 960, 960}) {
            new DispatchRunnable(refresher, 27).run();
            // previous is reassigned in the loop, so the lambda needs a final copy. The wait ends
            // once the failure has put a new scheduled refresh in place.
            ScheduledFuture last = previous;
            waitFor(() -> refresher.pendingRefresh != last);
            assertEquals(delay, refresher.retryDelaySeconds);
            // The remaining delay gets one second of tolerance, because time passes between
            // scheduling and this read.
            assertEquals(delay, refresher.pendingRefresh.getDelay(TimeUnit.SECONDS), 1);
            if (previous != null) {
                // Each new schedule is expected to cancel the one it replaces.
                assertTrue(previous.isCancelled());
            }
            previous = refresher.pendingRefresh;
        }
    }

    @Test
    public void aGoodFetchHandsTheTokenToTheBoundSource() throws Exception {
        server.allowDebugSecret(secret);
        TokenRefresher refresher = new TokenRefresher(appCheck, Runnable::run, scheduler);
        AppCheckTokenSource source = new AppCheckTokenSource();
        // Binds the source to this app-check instance so it receives the token the refresher
        // obtains.
        new DispatchCallback(source, 26).bindProvider(() -> appCheck);

        new DispatchRunnable(refresher, 27).run();
        waitFor(() -> source.token != null);
        // The token must equal the one the local server derives for this app id and secret, and
        // the app-check instance must hold the same value.
        assertEquals(LocalAppCheckServer.tokenFor("1:100:android:abc", secret), source.token.token);
        assertEquals(source.token.token, appCheck.token.getToken());
        // A successful fetch leaves no retry scheduled.
        assertNull(refresher.pendingRefresh);
    }
}
