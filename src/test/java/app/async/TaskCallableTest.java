/*
 * Tests two TaskCallable kinds under Robolectric. Kind 99 builds a gRPC channel from a provider
 * and hands it over on an AsyncQueue. Kind 5 fetches settings JSON over HTTP. The channel test
 * polls until the provider receives the channel and shuts the queue's executor down in a finally
 * block. The settings test serves from a local HttpServer and then targets a closed port to reach
 * the failure path.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.firestore.util.AsyncQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskCallableTest {
    // The gRPC channel is built plaintext when ssl is off, with the queue's executor and
    // the credentials in its call options, and handed to the provider on the queue.
    @Test
    public void grpcChannelIsPlaintextWithoutSsl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AsyncQueue queue = new AsyncQueue();
        z5.k_2 credentials = new z5.k_2(null, null);
        c2.n_2 provider = new c2.n_2(queue, context, new androidx.room.e_2("localhost:8080", false), credentials);
        try {
            o7.b_2 channel = (o7.b_2) new TaskCallable(provider, 99).call();
            assertTrue(channel.plaintext);
            assertEquals("localhost:8080", channel.target);
            // 30,000,000,000 ns is a 30 second keepalive.
            assertEquals(30_000_000_000L, channel.keepAliveNanos);
            n7.c_2 options = (n7.c_2) provider.d;
            assertSame(queue.a, options.executor);
            assertSame(credentials, options.credentials);
            assertEquals(v7.a_2.ASYNC, options.options.get(v7.b_2.a));
            // The channel reaches provider.e on the queue's thread, so the test waits up to about
            // 2 seconds (100 polls of 20 ms) before checking it.
            for (int i = 0; i < 100 && provider.e == null; i++) {
                Thread.sleep(20);
            }
            assertSame(channel, provider.e);
        } finally {
            // The executor is shut down in finally, so a failed assertion does not leave the
            // queue's thread running.
            queue.a.executor.shutdownNow();
        }
    }

    private static Object fetchSettings(String url) throws Exception {
        com.google.firebase.crashlytics.c_2 crashlytics = new com.google.firebase.crashlytics.c_2();
        // The first constructor argument, 1:app, is the app ID that the handler below echoes back.
        crashlytics.c = new c2.m_2(new f5.d_2("1:app", "model", "34", "fid"), new c9.v_2(url));
        return new TaskCallable(crashlytics, 5).call();
    }

    // The settings fetch gives the server's JSON; a failed request gives null.
    @Test
    public void settingsFetchGivesJsonOrNullOnFailure() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/settings", exchange -> {
            // The handler echoes the app ID request header back inside JSON, so the assertion
            // proves that the request sent the header.
            byte[] body = ("{\"app\":\"" + exchange.getRequestHeaders().getFirst("X-CRASHLYTICS-GOOGLE-APP-ID") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            JSONObject settings = (JSONObject) fetchSettings("http://127.0.0.1:" + server.getAddress().getPort() + "/settings");
            assertEquals("1:app", settings.getString("app"));
        } finally {
            server.stop(0);
        }
        int closedPort;
        // A socket is opened and closed to get a port that nothing listens on, so the second fetch
        // fails to connect and must give null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(fetchSettings("http://127.0.0.1:" + closedPort + "/settings"));
    }
}
