/*
 * Runs one of nine background jobs from call, chosen by kind and applied to the payload given to
 * the constructor. The jobs include running a Runnable, fetching Crashlytics settings, requesting
 * an App Check Play Integrity challenge, and building the gRPC channel and call options used by
 * Firestore. The two-argument constructor takes kind directly, while the provider constructor
 * fixes kind at 7. Each branch casts payload to the type it expects, so a payload that does not
 * match its kind fails with ClassCastException.
 */
package app.async;

import android.content.Context;
import android.util.Log;

import appcheck.remote.AppCheckTokenExchanger;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.ads.t20;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.internal.ads.u0_2;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseException;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.installations.FirebaseInstallations;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import n7.n0_2;
import n7.o0;
import n7.p0_2;
import n7.q0_2;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskCallable implements Callable {
    // Selects which task this instance runs.
    public final int kind;
    /**
     * Interpreted according to kind; its runtime type must match the branch that call selects.
     */
    public final Object payload;

    public TaskCallable(r4.b_2 provider, m3.y_2 flags) {
        this.kind = 7;
        this.payload = provider;
    }

    @Override
    public final Object call() throws FirebaseException, IOException, JSONException {
        switch (this.kind) {
            case 0:
                ((Runnable) this.payload).run();
                // The Runnable produces no value, so the callable returns null.
                return null;
            case 1:
                ((r5.h_2) this.payload).run();
                return null;
            case 2:
                return v2.e_2.b((WorkDatabase) ((l2.i_2) this.payload).b, "next_alarm_manager_id");
            case 3:
                return CrashlyticsCore.b((CrashlyticsCore) this.payload);
            case 4:
                return FirebaseInstallations.a((FirebaseInstallations) this.payload);
            case 5: {
                c2.m_2 settingsController = (c2.m_2) ((com.google.firebase.crashlytics.c_2) this.payload).c;
                c9.v_2 settingsCall = (c9.v_2) settingsController.g;
                f5.d_2 requestData = (f5.d_2) settingsController.c;
                settingsCall.getClass();
                CrashlyticsWorkers.b();
                Object settings = null;
                // An IOException from the settings request is logged and swallowed, so in that
                // case the callable returns null instead of failing.
                try {
                    HashMap queryParams = c9.v_2.d(requestData);
                    b3.e_2 request = settingsCall.c(queryParams);
                    c9.v_2.a(request, requestData);
                    String requestMessage = "Requesting settings from ".concat(settingsCall.b);
                    // Level 3 is Log.DEBUG and level 2 is Log.VERBOSE. Each message is written
                    // only when that level is enabled for the FirebaseCrashlytics tag, although
                    // the strings are built either way.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", requestMessage, null);
                    }
                    String paramsMessage = "Settings query params were: " + queryParams;
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", paramsMessage, null);
                    }
                    settings = settingsCall.e(request.g());
                } catch (IOException e) {
                    Log.e("FirebaseCrashlytics", "Settings request failed.", e);
                }
                return settings;
            }
            case 6:
                return new r0.f_2((JsReplyProxyBoundaryInterface) this.payload);
            case 7: {
                r4.b_2 provider = (r4.b_2) this.payload;
                AppCheckTokenExchanger networkClient = provider.c;
                // The request body is an empty JSON object, so bytes holds the UTF-8 encoding of
                // the two characters {}.
                byte[] bytes = new JSONObject().toString().getBytes("UTF-8");
                u0_2 backoff = provider.f;
                networkClient.getClass();
                // backoff.b is compared with the current time in milliseconds. While it lies in
                // the future, the call fails locally with "Too many attempts." and never reaches
                // the network.
                if (backoff.b > System.currentTimeMillis()) {
                    throw new FirebaseException("Too many attempts.");
                }
                String projectId = (String) networkClient.projectId;
                String appId = (String) networkClient.applicationId;
                String apiKey = (String) networkClient.apiKey;
                // The request path is built from the project id, app id and API key. The same
                // backoff object is passed to postRequest.
                String response = networkClient.postRequest(new URL(AppCheckTokenExchanger.baseUrl() + "/v1/projects/" + projectId + "/apps/" + appId + ":generatePlayIntegrityChallenge?key=" + apiKey), bytes, backoff, false);
                JSONObject jSONObject = new JSONObject(response);
                // optString returns an empty string for a missing key, and emptyToNull maps that
                // to null. A missing field and an empty field are therefore both rejected below.
                String challenge = Strings.emptyToNull(jSONObject.optString("challenge"));
                String ttl = Strings.emptyToNull(jSONObject.optString("ttl"));
                if (challenge == null || ttl == null) {
                    throw new FirebaseException("Unexpected server response.");
                }
                // The returned object carries only the challenge string, stored in field a.
                r4.a_2 challengeResponse = new r4.a_2();
                challengeResponse.a = challenge;
                return challengeResponse;
            }
            default: {
                c2.n_2 callProvider = (c2.n_2) this.payload;
                Context context = (Context) callProvider.f;
                androidx.room.e_2 databaseInfo = (androidx.room.e_2) callProvider.g;
                try {
                    // Updating the security provider is best effort: any of the three caught
                    // failures is logged and channel setup continues.
                    ProviderInstaller.installIfNeeded(context);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IllegalStateException e) {
                    v2.e_2.j(2, "GrpcCallProvider", "Failed to update ssl context: %s", e);
                }
                String host = (String) databaseInfo.e;
                Logger logger = q0_2.c;
                q0_2 registry;
                // The registry is created lazily under the q0_2 class lock, so concurrent first
                // calls build it only once.
                synchronized (q0_2.class) {
                    if (q0_2.d == null) {
                        // Every provider found by the service loader is added to the registry's
                        // set. The set is then copied into a list sorted in reverse of p0_2's
                        // ordering, so index 0 holds the provider that p0_2 ranks highest.
                        List found = n7.u_2.f(o0.class, q0_2.a(), o0.class.getClassLoader(), new n7.h_2(7));
                        q0_2.d = new q0_2();
                        Iterator it = found.iterator();
                        while (it.hasNext()) {
                            o0 channelProvider = (o0) it.next();
                            q0_2.c.fine("Service loader found " + channelProvider);
                            q0_2 instance = q0_2.d;
                            synchronized (instance) {
                                channelProvider.getClass();
                                instance.a.add(channelProvider);
                            }
                        }
                        q0_2 instance = q0_2.d;
                        synchronized (instance) {
                            LinkedHashSet registered = instance.a;
                            ArrayList arrayList = new ArrayList(registered);
                            Collections.sort(arrayList, Collections.reverseOrder(new p0_2()));
                            instance.b = Collections.unmodifiableList(arrayList);
                        }
                    }
                    registry = q0_2.d;
                }
                List providers;
                // b is read under the same instance lock that was held when it was assigned.
                synchronized (registry) {
                    providers = registry.b;
                }
                // An empty registry leaves bestProvider null, which leads to the exception below.
                o0 bestProvider = providers.isEmpty() ? null : (o0) providers.get(0);
                if (bestProvider == null) {
                    throw new androidx.fragment.app.e_2("No functional channel service provider found. Try adding a dependency on the grpc-okhttp, grpc-netty, or grpc-netty-shaded artifact", 12);
                }
                q7.g_2 channelBuilder = new q7.g_2(host);
                if (!databaseInfo.b) {
                    channelBuilder.h = 2;
                }
                // The interval starts at 30 seconds and is raised to at least 10 seconds, which is
                // 10,000,000,000 ns. For 30 s the max keeps 30,000,000,000 ns. Any value at or
                // above q7.g_2.o becomes Long.MAX_VALUE.
                long keepAliveNanos = TimeUnit.SECONDS.toNanos(30L);
                channelBuilder.i = keepAliveNanos;
                long max = Math.max(keepAliveNanos, 10000000000L);
                channelBuilder.i = max;
                if (max >= q7.g_2.o) {
                    channelBuilder.i = Long.MAX_VALUE;
                }
                o7.c_2 androidBuilder = new o7.c_2(channelBuilder);
                androidBuilder.c = context;
                n0_2 channel = androidBuilder.f();
                AsyncQueue asyncQueue = (AsyncQueue) callProvider.c;
                o7.b_2 androidChannel = (o7.b_2) channel;
                // A z5.q task is queued on the AsyncQueue with callProvider and the new channel
                // before the call options are built.
                asyncQueue.a(new z5.q(callProvider, androidChannel, 0));
                // The call options are built by copy-and-modify steps: first the credentials from
                // callProvider.h are added, then the queue's executor host. The final options are
                // stored in callProvider.d.
                n7.c_2 baseOptions = n7.c_2.i.c(v7.b_2.a, v7.a_2.ASYNC);
                z5.k_2 credentials = (z5.k_2) callProvider.h;
                t20 credentialsBuilder = n7.c_2.b(baseOptions);
                credentialsBuilder.d = credentials;
                n7.c_2 credentialOptions = new n7.c_2(credentialsBuilder);
                AsyncQueueHost asyncQueueHost = ((AsyncQueue) callProvider.c).a;
                t20 executorBuilder = n7.c_2.b(credentialOptions);
                executorBuilder.c = asyncQueueHost;
                callProvider.d = new n7.c_2(executorBuilder);
                v2.e_2.j(1, "GrpcCallProvider", "Channel successfully reset.");
                return channel;
            }
        }
    }

    public TaskCallable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }
}
