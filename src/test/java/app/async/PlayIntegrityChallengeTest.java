/*
 * Tests a TaskCallable wrapping an r4.b_2 provider, which either fetches a challenge from a
 * LocalAppCheckServer or refuses to during a back-off. setUp points the exchanger at the local
 * server through the appcheck.baseUrl system property and then builds the exchanger. tearDown
 * clears that property and closes the server, so each test starts with no leftover URL or
 * requests.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import appcheck.remote.AppCheckTokenExchanger;

import com.google.android.gms.internal.ads.u0_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.LocalAppCheckServer;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayIntegrityChallengeTest {
    private LocalAppCheckServer server;
    private AppCheckTokenExchanger client;

    @Before
    public void setUp() throws Exception {
        server = new LocalAppCheckServer();
        System.setProperty("appcheck.baseUrl", server.baseUrl());
        // A random app name gives each run of setUp its own FirebaseApp, so repeated initializeApp
        // calls never share a name.
        client = new AppCheckTokenExchanger(FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApiKey("test-key").setApplicationId("1:100:android:abc")
                        .setProjectId("demo").build(), UUID.randomUUID().toString()));
    }

    @After
    public void tearDown() {
        System.clearProperty("appcheck.baseUrl");
        server.close();
    }

    @Test
    public void theChallengeComesFromTheServerAndLeavesTheBackOffCount() throws Exception {
        u0_2 backoff = new u0_2(2);
        // The count is set to 3 and no back-off deadline is set, so the test can check that the
        // request leaves the count unchanged.
        backoff.a = 3;
        r4.a_2 answer = (r4.a_2) new TaskCallable(new r4.b_2(client, backoff), null).call();
        assertFalse(answer.a.isEmpty());
        assertEquals(3, backoff.a);
    }

    @Test
    public void noChallengeIsRequestedDuringTheBackOff() throws Exception {
        u0_2 backoff = new u0_2(2);
        // The deadline is one minute ahead, so the call must fail before any network request, and
        // the server's request counter stays 0.
        backoff.b = System.currentTimeMillis() + 60_000;
        try {
            new TaskCallable(new r4.b_2(client, backoff), null).call();
            fail();
        } catch (FirebaseException e) {
            assertEquals("Too many attempts.", e.getMessage());
        }
        assertEquals(0, server.requests.get());
    }
}
