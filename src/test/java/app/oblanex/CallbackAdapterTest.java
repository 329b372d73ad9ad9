/*
 * CallbackAdapter adapts one of several collaborators, chosen by constructor argument, to a task
 * or listener callback. The tests cover token-refresh backoff, reCAPTCHA token fetch, the
 * verified-call failure rule, Firestore collection-parent indexing, WorkManager constraint checks
 * and single-method pass-throughs.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.internal.zza;
import com.google.firebase.auth.internal.zzbv;
import com.google.firebase.firestore.model.ResourcePath;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.ConfigFetchException;
import app.auth.TokenRefresher;
import app.auth.TokenResult;
import app.flags.ValueHolder;
import app.model.WorkSpec;
import app.trackers.NetworkState;
import app.trackers.TrackerSet;

@RunWith(RobolectricTestRunner.class)
public class CallbackAdapterTest {
    @Test
    public void networkFailuresBackOffFrom30To960Seconds() {
        TokenRefresher refresher = new TokenRefresher("app", new Handler(Looper.getMainLooper()));
        CallbackAdapter listener = new CallbackAdapter(refresher, 3);
        List<Long> intervals = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            listener.onFailure(new FirebaseNetworkException("offline"));
            intervals.add(refresher.refreshIntervalSeconds);
        }
        assertEquals(List.of(30L, 60L, 120L, 240L, 480L, 960L, 960L), intervals);
        // The next refresh is scheduled at least 900 seconds ahead, consistent with the 960-second
        // interval.
        assertTrue(refresher.nextRefreshMillis > System.currentTimeMillis() + 900_000);
        // A failure that is not a network error leaves the interval where it was.
        listener.onFailure(new IllegalStateException("not a network error"));
        assertEquals(960L, refresher.refreshIntervalSeconds);
    }

    @Test
    public void recaptchaActionRunsAndConfigFailureGivesEmptyToken() {
        RecaptchaAction action = new RecaptchaAction("signIn");
        RecaptchaTasksClient client = a -> Tasks.forResult("token-for-" + a.action);
        CallbackAdapter then = new CallbackAdapter(new zzbv(), action);
        // A successful client task runs the action through the client, here giving
        // "token-for-signIn".
        assertEquals("token-for-signIn", ((com.google.android.gms.tasks.Task) then.then(Tasks.forResult(client))).getResult());
        // A ConfigFetchException turns into an empty token rather than a failure. Any other
        // exception passes through as the same instance.
        assertEquals("", ((com.google.android.gms.tasks.Task) then.then(Tasks.forException(new ConfigFetchException("no config")))).getResult());
        IllegalStateException other = new IllegalStateException("down");
        assertSame(other, ((com.google.android.gms.tasks.Task) then.then(Tasks.forException(other))).getException());
    }

    @Test
    public void onlyUnauthorizedDomainFailsTheVerifiedCall() {
        TaskCompletionSource<Object> denied = new TaskCompletionSource<>();
        FirebaseAuthException domain = new FirebaseAuthException("ERROR_UNAUTHORIZED_DOMAIN", "domain");
        // ERROR_UNAUTHORIZED_DOMAIN fails the task with that exact exception.
        new CallbackAdapter(new zza(), denied).onFailure(domain);
        assertSame(domain, denied.getTask().getException());

        TaskCompletionSource<Object> unverified = new TaskCompletionSource<>();
        // Any other auth error completes the task with a TokenResult whose token is null.
        new CallbackAdapter(new zza(), unverified).onFailure(new FirebaseAuthException("ERROR_INTERNAL", "x"));
        TokenResult empty = (TokenResult) unverified.getTask().getResult();
        assertNull(empty.token);
    }

    @Test
    public void collectionParentsAreIndexedOnce() {
        CallbackAdapter index = new CallbackAdapter(8);
        // Returns true the first time a parent is added and false for a duplicate. "rooms/r1", a
        // document path with an even segment count, trips an assertion.
        assertTrue(index.addCollectionParent(ResourcePath.fromString("rooms/r1/messages")));
        assertFalse(index.addCollectionParent(ResourcePath.fromString("rooms/r1/messages")));
        assertTrue(index.addCollectionParent(ResourcePath.fromString("rooms/r2/messages")));
        assertThrows(AssertionError.class, () -> index.addCollectionParent(ResourcePath.fromString("rooms/r1")));
    }

    @Test
    public void constraintsMetOnlyWhenEveryRequiredTrackerAgrees() {
        // One-element arrays let the trackers' answers change between calls on the same adapter.
        boolean[] charging = {false};
        NetworkState[] network = {new NetworkState(true, true, false)};
        CallbackAdapter tracker = new CallbackAdapter(new TrackerSet(() -> charging[0], () -> true, () -> true, () -> network[0]));
        WorkSpec spec = new WorkSpec("w1", "Worker");
        spec.requiresCharging = true;
        spec.requiredNetworkType = 2;
        // Charging is required but false, so the check fails.
        assertFalse(tracker.areAllConstraintsMet(spec));
        charging[0] = true;
        // Charging now passes, but the network state does not satisfy network type 2.
        assertFalse(tracker.areAllConstraintsMet(spec));
        network[0] = new NetworkState(true, false, true);
        // With both trackers agreeing the spec passes. A spec with no constraints passes whatever
        // the trackers report.
        assertTrue(tracker.areAllConstraintsMet(spec));
        assertTrue(tracker.areAllConstraintsMet(new WorkSpec("w2", "Worker")));
    }

    @Test
    public void singleMethodKindsHandOnToTheirPayload() {
        List<Object> seen = new ArrayList<>();
        Bundle params = new Bundle();
        // The analytics hub receives "clx" as the origin, and the OverlayBuilder receives "build
        // overlays" as the name.
        new CallbackAdapter((app.analytics.AnalyticsHub) (origin, name, b) -> seen.add(origin + ":" + name), 0).logEvent("crash", params);
        new CallbackAdapter((app.overlays.OverlayBuilder) (task, name) -> seen.add(name), 0).run();
        new CallbackAdapter((PackUpdateListener) () -> seen.add("updated"), 0).onSuccess(null);
        ValueHolder holder = new ValueHolder("a");
        // getValue reads the holder at call time, so the later "b" is returned, not "a".
        CallbackAdapter value = new CallbackAdapter(holder, 0);
        holder.value = "b";
        seen.add(value.getValue());
        assertEquals(List.of("clx:crash", "build overlays", "updated", "b"), seen);
    }
}
