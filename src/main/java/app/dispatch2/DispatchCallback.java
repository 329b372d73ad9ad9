/*
 * Routes callbacks from many unrelated library interfaces (Firebase components, Firestore,
 * Crashlytics, Play services tasks, ad mediation, Play Integrity) through one class. Each instance
 * pairs a target object with an integer kind. Most methods switch on kind, cast target to the type
 * that branch expects, and either act on it directly or delegate to a static helper. The creator
 * must pair each kind with a target of the matching runtime type and register the instance only
 * under the interface that branch serves; a mismatched pair fails with ClassCastException when the
 * callback fires.
 */
package app.dispatch2;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import androidx.credentials.playservices.HiddenActivity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.ndk.CrashlyticsNdkRegistrar;
import com.google.firebase.firestore.AggregateQuery;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.util.Function;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.GmsRegistrationClient;
import com.google.firebase.messaging.e0_2;
import com.google.firebase.messaging.h0_2;
import com.google.firebase.messaging.y_2;
import com.ironsource.Aa;
import com.ironsource.B;
import com.ironsource.C;
import com.ironsource.E;
import com.ironsource.Gc;
import com.ironsource.I;
import com.ironsource.L2;
import com.ironsource.N2;
import com.ironsource.adapters.unityads.UnityAdsAdapter;
import com.ironsource.hc;
import com.ironsource.j9;
import com.ironsource.kg;
import com.ironsource.lg;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.q6_2;
import com.unity3d.ads.IUnityAdsTokenListener;
import com.unity3d.ads.core.data.datasource.AndroidAppSetIdDataSource;
import app.actions.Action;
import app.analytics.AnalyticsHook;
import app.appcheck.AppCheckService;
import app.appset.AppSetIdCallback;
import app.async.DispatchRunnable;
import app.auth.AuthService;
import app.callback.ResultCallback;
import app.components.DependencyFactory;
import app.config.ConfigInterop;
import app.credentials.AppCheckTokenSource;
import app.credentials.AuthTokenSource;
import app.deferred.ProviderHandler;
import app.docs.DocumentRecord;
import app.docs.DocumentVersion;
import app.refresh.TokenRefresher;
import app.scheduling.UploadScheduler;
import app.store.DeliveryContext;
import app.storage.EventStore;
import app.sync.GuardedWork;
import util.Assertions;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DispatchCallback implements GuardedWork, IUnityAdsTokenListener, DependencyFactory, Continuation, Function, OnCompleteListener, N2, E, Gc, kg, androidx.core.view.i_2, OnSuccessListener, OnFailureListener, ProviderHandler, SuccessContinuation {

    /**
     * Receiver of every branch; each branch casts it to its own expected type, so its runtime type
     * must agree with kind.
     */
    public final Object target;
    /**
     * Selects the branch inside multi-branch methods. Any value not matched by a case in a method
     * falls to that method's default branch; onFailure, onUnityAdsTokenReady, a_6, a(boolean) and
     * then(Object) ignore it entirely.
     */
    public final int kind;

    public DispatchCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Component factory: kind 3 builds FirebaseCrashlytics from dependencies fetched from the
     * container and times the call, while every other kind hands the container to the NDK
     * registrar.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 3: {
                CrashlyticsRegistrar registrar = (CrashlyticsRegistrar) target;
                int registrarFlag = CrashlyticsRegistrar.d;
                // Wall-clock timing brackets only the init call. For example, a start of 1000 and
                // an end of 1020 give 20 ms, which exceeds 16, so the message is built.
                long startMillis = System.currentTimeMillis();
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.init(container.get(FirebaseApp.class),
                        container.get(FirebaseInstallationsApi.class),
                        container.getProvider(CrashlyticsNativeComponent.class), container.getProvider(AnalyticsHook.class),
                        container.getProvider(ConfigInterop.class),
                        container.get(registrar.a), container.get(registrar.b),
                        container.get(registrar.c));
                long elapsedMillis = System.currentTimeMillis() - startMillis;
                // Only initializations that took longer than 16 ms are reported, and only when
                // debug logging is enabled for the FirebaseCrashlytics tag.
                if (elapsedMillis > 16L) {
                    String message = "Initializing Crashlytics blocked main for " + elapsedMillis + " ms";
                    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                        Log.d("FirebaseCrashlytics", message, null);
                    }
                }
                return crashlytics;
            }
            default: {
                return CrashlyticsNdkRegistrar.a((CrashlyticsNdkRegistrar) target, container);
            }
        }
    }

    /**
     * Maps a FirestoreClient to a result: kind 6 goes through AggregateQuery with the target
     * query, and any other kind goes through WriteBatch with the target batch.
     */
    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 6: {
                return AggregateQuery.b((AggregateQuery) target, (FirestoreClient) o);
            }
            default: {
                return WriteBatch.a((WriteBatch) target, (FirestoreClient) o);
            }
        }
    }

    /**
     * Invoked once a deferred provider is available; the work runs under the source's monitor, so
     * other code synchronized on the same source never sees the service field set without its
     * listener.
     */
    @Override
    public void bindProvider(Provider provider) {
        switch (kind) {
            case 26: {
                AppCheckTokenSource source = (AppCheckTokenSource) target;
                synchronized (source) {
                    source.appCheck = (AppCheckService) provider.get();
                    AppCheckService appCheck = source.appCheck;
                    // The App Check listener is attached only when the provider yields a non-null
                    // service; the auth branch below has no such check.
                    if (appCheck != null) {
                        appCheck.addAppCheckTokenListener(source.tokenListener);
                    }
                }
                return;
            }
            default: {
                AuthTokenSource source = (AuthTokenSource) target;
                synchronized (source) {
                    source.authService = (AuthService) provider.get();
                    // The service is assigned first, then refresh() runs, then the ID-token
                    // listener is added, all while the lock is held.
                    source.refresh();
                    source.authService.addIdTokenListener(source.idTokenListener);
                }
                return;
            }
        }
    }

    /**
     * Guarded unit of work: kind 0 clears dropped-event records and stamps the upload time, while
     * the default branch queues every context that the store query returns for upload.
     */
    @Override
    public Object execute() {
        switch (kind) {
            case 0: {
                EventStore store = (EventStore) ((EventUploader) target).metricsStore;
                SQLiteDatabase database = store.getDatabase();
                // Both statements commit together; if either throws, setTransactionSuccessful is
                // skipped and endTransaction in the finally block rolls the transaction back.
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The clock reading is concatenated directly into the SQL text as the new
                    // last_metrics_upload_ms value.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.c()).execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                y_2 initializer = (y_2) target;
                // The store runs the query inside its own transaction, and each resulting context
                // is then handed to the scheduler one at a time.
                for (DeliveryContext context : (Iterable<DeliveryContext>) ((EventStore) initializer.c).inTransaction(new com.unity3d.ads.adplayer.c_2(3))) {
                    UploadScheduler scheduler = (UploadScheduler) initializer.d;
                    scheduler.schedule(context, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Completion listener: kind 10 passes the target Intent to e0_2.c, and other kinds complete
     * the pending task source with null.
     */
    @Override
    public void onComplete(Task task) {
       switch (kind) {
            case 10: {
                e0_2.c((Intent) target);
                return;
            }
            default: {
                h0_2 pending = (h0_2) target;
                // trySetResult leaves an already-completed source unchanged instead of throwing,
                // so a repeated completion is harmless.
                pending.b.trySetResult(null);
                return;
            }
        }
    }

    /**
     * Any failure cancels the current refresh and schedules a retry through DispatchRunnable kind
     * 27 after the backoff delay.
     */
    @Override
    public void onFailure(Exception exc) {
        TokenRefresher refresher = (TokenRefresher) target;
        refresher.cancel();
        // Back off: start at 30 seconds, then double up to 960 seconds
        refresher.retryDelaySeconds = refresher.retryDelaySeconds == -1 ? 30 : refresher.retryDelaySeconds * 2 < 960 ? refresher.retryDelaySeconds * 2 : 960;
        // Tracing the expression above: -1 means no earlier failure, so the delays go 30, 60, 120,
        // 240, 480, 960, then stay at 960 because 1920 is not below 960.
        refresher.pendingRefresh = refresher.scheduler.schedule(new DispatchRunnable(refresher, 27), refresher.retryDelaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Kind 20 forwards the value to the app-set-id data source; kinds 22, 23, 24 and every other
     * kind pass it unchanged to the target ResultCallback.
     */
    @Override
    public void onSuccess(Object o) {
       switch (kind) {
            case 20: {
                AndroidAppSetIdDataSource.a((AppSetIdCallback) target, o);
                return;
            }
            case 22: {
                int activityFlag = HiddenActivity.c;
                ((ResultCallback) target).invoke(o);
                return;
            }
            case 23: {
                int activityFlag = HiddenActivity.c;
                ((ResultCallback) target).invoke(o);
                return;
            }
            case 24: {
                int activityFlag = HiddenActivity.c;
                ((ResultCallback) target).invoke(o);
                return;
            }
            default: {
                int activityFlag = HiddenActivity.c;
                ((ResultCallback) target).invoke(o);
                return;
            }
        }
    }

    /**
     * Forwards the Unity Ads token to the bidding callback held as target.
     */
    @Override
    public void onUnityAdsTokenReady(String str) {
        UnityAdsAdapter.b((BiddingDataCallback) target, str);
    }

    /**
     * Task continuation: kind 4 releases one count of a latch, kind 7 delegates to the Firestore
     * Transaction, kind 9 maps a registration result, and any other kind records read versions for
     * a core transaction.
     */
    @Override
    public Object then(Task task) throws Exception {
        switch (kind) {
            case 4: {
                ((CountDownLatch) target).countDown();
                return null;
            }
            case 7: {
                return Transaction.a((Transaction) target, task);
            }
            case 9: {
                GmsRegistrationClient client = (GmsRegistrationClient) target;
                // getClass() on a null target throws NullPointerException here, before the task is
                // inspected.
                client.getClass();
                // A failed task becomes a failed Task carrying the exception that
                // GmsRegistrationClient.a derives; a success becomes a completed Task with a null
                // result.
                return !task.isSuccessful() ? Tasks.forException(GmsRegistrationClient.a(task)) : Tasks.forResult(null);
            }
            default: {
                com.google.firebase.firestore.core.Transaction transaction = (com.google.firebase.firestore.core.Transaction) target;
                ThreadPoolExecutor defaultExecutor = com.google.firebase.firestore.core.Transaction.g;
                transaction.getClass();
                // A failed read task is returned unchanged, so its failure still reaches whoever
                // chained this continuation.
                if (task.isSuccessful()) {
                    // Remember the version of each document read, and abort if a document changed between reads
                    for (DocumentRecord document : (List<DocumentRecord>) task.getResult()) {
                        HashMap readVersions = transaction.b;
                        DocumentVersion version;
                        // Found documents contribute their stored version, while missing ones
                        // contribute DocumentVersion.NONE.
                        if (document.isFound()) {
                            version = document.version;
                        } else if (document.isMissing()) {
                            version = DocumentVersion.NONE;
                        } else {
                            Assertions.illegalState("Unexpected document type in transaction: " + document);
                            throw null;
                        }
                        // The first read of a key records its version. A later read of the same
                        // key must match it: if a key was recorded at version v1 and is read again
                        // at v2, the transaction fails with ABORTED.
                        boolean alreadyRead = readVersions.containsKey(document.key);
                        DocumentKey key = document.key;
                        if (!alreadyRead) {
                            readVersions.put(key, version);
                        } else if (!((DocumentVersion) readVersions.get(key)).equals(document.version)) {
                            throw new FirebaseFirestoreException("Document version changed between two reads.", FirebaseFirestoreException.Code.ABORTED);
                        }
                    }
                }
                return task;
            }
        }
    }

    /**
     * Forwards the flag and the target to Aa.b and returns its result.
     */
    @Override
    public L2 a_6(boolean z) {
        return Aa.b((Aa) target, z);
    }

    /**
     * Kind 16 hands the action to lg.b with a Handler target; any other kind passes it to lg.d
     * with the target as the thread type.
     */
    @Override
    public void a(Action action) {
        switch (kind) {
            case 16: {
                lg.b((Handler) target, action);
                return;
            }
            default: {
                lg.d((com.ironsource.environment.thread.b_2) target, action);
                return;
            }
        }
    }

    /**
     * Delegates to j9.c with the target and the flag, ignoring kind.
     */
    @Override
    public void a(boolean z) {
        j9.c((j9) target, z);
    }

    /**
     * Kinds 13 and 14 use the L2 and hc helpers, and any other kind uses q6_2.c.
     */
    @Override
    public B a(C c, I i) {
        switch (kind) {
            case 13: {
                return L2.l((L2) target, c, i);
            }
            case 14: {
                return hc.l((hc) target, c, i);
            }
            default: {
                return q6_2.c((q6_2) target, c, i);
            }
        }
    }

    /**
     * Turns a challenge result into a Play Integrity token request, using the target's
     * projectNumber and the challenge's nonce. Long.parseLong throws NumberFormatException when
     * projectNumber is not a valid decimal long, and that exception is thrown straight out of this
     * method.
     */
    @Override
    public Task then(Object object) {
        r4.b_2 source = (r4.b_2) target;
        r4.a_2 challenge = (r4.a_2) object;
        return source.integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setCloudProjectNumber(Long.parseLong(source.projectNumber)).setNonce(challenge.a).build());

    }
}
