/*
 * Packs many unrelated small behaviours into one class: an int kind chosen at construction and one
 * untyped value field decide what each instance does. Constructors set both, some building the
 * value themselves, and later calls cast value to the type they need, so each method works only on
 * instances whose value has that type and otherwise throws ClassCastException. accept, get,
 * onComplete and toString branch on kind, while the other methods assume their value type without
 * checking kind. getInstance keeps one shared process-wide instance in the static field.
 */
package app.dispatch3;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import tasks.DeferredCall;

import ipc.FollowUpClient;
import ipc.FollowUpServiceProxy;
import ipc.ParcelHelper;
import ipc.RequestClient;
import ipc.RequestServiceProxy;
import ipc.ServiceProxy;
import ipc.TaskCallback;

import requests.FollowUpRequest;
import requests.Request;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.internal.firebase_auth_api.d2_2;
import com.google.android.gms.internal.firebase_auth_api.j2_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.installations.internal.FidListenerHandle;
import com.google.firebase.messaging.cpp.RegistrationIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import flags.ConsentSource;
import flags.ConsentType;
import flags.EventClient;
import flags.EventLog;
import flags.EventSink;
import flags.FlagService;
import flags.LogChannel;
import flags.LogForwarder;

import common.Checks;
import common.Payload;

import codec.ParcelCodec;

import client.RemoteClient;
import client.RemoteServiceProxy;

import backend.Backend;
import backend.BackendHandle;

import org.json.JSONException;

import util.Assertions;

import mfa.TotpSecret;

import async.JobHandle;
import async.Placeholder;
import async.Sentinel;
import async.SuspendedCall;

import result.FailedResult;

import json.JsonConfig;
import app.serialization.json.JsonValueWriter;

import db.SchemaMigration;

import binding.Binding;
import deps.Dependency;
import lazy.InstanceSource;
import lazy.ValueSource;
import provide.ContextSource;
import settings.AppSettings;
import api.ApiOptions;

public final class MultiHandler implements com.google.android.gms.common.api.internal.j_2, Continuation, SuccessContinuation, Binding, FidListenerHandle, Dependency, OnCompleteListener, EventSink, ValueSource, org.chromium.net.c_2 {

    /**
     * Written only by getInstance, which stores a kind 0 instance built from the application
     * context; stays null until the first call.
     */
    public static MultiHandler instance;

    // Selects which of the bundled behaviours this instance performs.
    public final int kind;

    /**
     * Untyped state whose meaning depends on kind and constructor; takeStream sets it back to
     * null.
     */
    public Object value;


    /**
     * Kind 15 gets an empty EnumMap keyed by ConsentType for the consent methods, kind 29 a
     * counter starting at zero, kind 25 leaves value null, and any other kind an empty
     * LinkedHashMap, which is the index addMigrations expects.
     */
    public MultiHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                this.value = new EnumMap(ConsentType.class);
                return;
            case 25:
                return;
            case 29:
                this.value = new AtomicInteger(0);
                return;
            default:
                this.value = new LinkedHashMap();
                return;
        }
    }

    /**
     * Null is rejected with NullPointerException. Kind 27 has no case in get, so get returns the
     * wrapped object unchanged.
     */
    public static MultiHandler of(Object instance) {
        if (instance != null) {
            return new MultiHandler(instance, 27);
        }
        throw new NullPointerException("instance cannot be null");
    }

    public MultiHandler(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Both the method modifier and the block lock the class, so concurrent first calls create only
     * one instance. The application context is stored rather than the caller's context, and later
     * calls reuse the first instance whatever context they pass.
     */
    public static synchronized MultiHandler getInstance(Context context) {
        MultiHandler instance;
        synchronized (MultiHandler.class) {
            Context applicationContext = context.getApplicationContext();
            instance = MultiHandler.instance;
            if (instance == null) {
                instance = new MultiHandler(applicationContext);
                MultiHandler.instance = instance;
            }

        }
        return instance;
    }

    @Override
    public void logEvent(final String appId, final Bundle bundle, final String eventName) {
        // TextUtils.isEmpty treats null and "" alike: such an event is only reported as an error
        // naming the event and is dropped, and nothing happens at all if the client has no
        // service. A known app id is handed to the client's scheduler as a DeferredCall instead of
        // being logged on this call.
        if (TextUtils.isEmpty(appId)) {
            final FlagService service = ((EventClient) this.value).service;
            if (service != null) {
                final EventLog log = service.log;
                FlagService.checkReady(log);
                log.error.logOne(eventName, "AppId not known when logging event");
            }
        }
        else {
            ((EventClient) this.value).scheduler().post(new DeferredCall(this, appId, eventName, bundle, 9));
        }
    }

    /**
     * target is the connected client and completion the TaskCompletionSource to settle. Kinds 4
     * and 5 pass that source to a callback binder, which settles it later, while the default
     * branch settles it itself. Any Throwable, checked ones included, is rethrown unchanged
     * through sneakyThrow.
     */
    @Override
    public void accept(final Object target, final Object completion) {
        try {
            switch (this.kind) {
                default: {
                    final TaskCompletionSource source = (TaskCompletionSource) completion;
                    final Payload payload = (Payload) this.value;
                    final ServiceProxy service = (RemoteServiceProxy) ((RemoteClient) target).getService();
                    final Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(service.descriptor);
                    final int token = ParcelCodec.token;
                    // The flag written before the payload tells the receiving side whether a
                    // payload follows: 0 for null, 1 followed by the payload's own fields.
                    if (payload == null) {
                        parcel.writeInt(0);
                    }
                    else {
                        parcel.writeInt(1);
                        payload.writeToParcel(parcel, 0);
                    }
                    try {
                        // FLAG_ONEWAY makes this a one-way call with no reply parcel, so
                        // the result is set as soon as the parcel is handed over, not when the
                        // remote side finishes.
                        service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
                    }
                    finally {
                        // Recycling in finally returns the parcel to the pool even when transact
                        // throws; in that case setResult is skipped and the exception reaches the
                        // catch below.
                        parcel.recycle();
                    }
                    source.setResult(null);
                    return;
                }
                // The callback binder goes into the parcel before the request, so the remote side
                // must read them in that order. Kind 5 uses callback kind 2 and transaction code
                // 3; kind 4 below uses callback kind 0 and code 2.
                case 5: {
                    final FollowUpRequest request = (FollowUpRequest) this.value;
                    final FollowUpClient followUpClient = (FollowUpClient) target;
                    final TaskCompletionSource source = (TaskCompletionSource) completion;
                    final TaskCallback callback = new TaskCallback(2, source);
                    final ServiceProxy service = (FollowUpServiceProxy) followUpClient.getService();
                    final Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(service.descriptor);
                    final int token = ParcelHelper.token;
                    parcel.writeStrongBinder(callback);
                    ParcelHelper.writeParcelable(parcel, request);
                    service.send(parcel, 3);
                    return;
                }
                case 4: {
                    final Request request = (Request) this.value;
                    final RequestClient requestClient = (RequestClient) target;
                    final TaskCompletionSource source = (TaskCompletionSource) completion;
                    final TaskCallback callback = new TaskCallback(0, source);
                    final ServiceProxy service = (RequestServiceProxy) requestClient.getService();
                    final Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(service.descriptor);
                    final int token = ParcelHelper.token;
                    parcel.writeStrongBinder(callback);
                    ParcelHelper.writeParcelable(parcel, request);
                    service.send(parcel, 2);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw app.async.FirestoreErrors.sneakyThrow(thrown);
        }
    }

    /**
     * getStatSize returns -1 when the descriptor is not a regular file, such as a pipe or socket.
     * For a file, the returned channel comes from an auto-close stream, so closing it closes the
     * descriptor. Otherwise the descriptor is closed here, passed on with the "Not a file: "
     * message, and null is returned.
     */
    @Override
    public FileChannel b() throws IOException {
        final ParcelFileDescriptor descriptor = (ParcelFileDescriptor) this.value;
        if (descriptor.getStatSize() != -1L) {
            return new ParcelFileDescriptor.AutoCloseInputStream(descriptor).getChannel();
        }
        descriptor.close();
        com.google.firebase.h_2.i(descriptor, "Not a file: ");
        return null;
    }

    /**
     * Builds a two-level index in the LinkedHashMap value: start version to a TreeMap from end
     * version to migration. For example, migrations 1→2 and 1→3 give {1: {2: m12, 3: m13}}, with
     * end versions kept sorted. A second 1→2 migration logs a warning and replaces the first, so
     * the last one given wins.
     */
    public final void addMigrations(final SchemaMigration... migrations) {
        for (int length = migrations.length, i = 0; i < length; ++i) {
            final SchemaMigration migration = migrations[i];
            final int from = migration.fromVersion;
            final int to = migration.toVersion;
            final LinkedHashMap<Integer, Object> byStart = (LinkedHashMap<Integer, Object>) this.value;
            Object entry;
            if ((entry = byStart.get(from)) == null) {
                entry = new TreeMap<Integer, SchemaMigration>();
                byStart.put(from, entry);
            }
            final TreeMap<Integer, SchemaMigration> byEnd = (TreeMap<Integer, SchemaMigration>) entry;
            if (byEnd.containsKey(to)) {
                Log.w("ROOM", "Overriding migration " + byEnd.get(to) + " with " + migration);
            }
            byEnd.put(to, migration);
        }
    }

    /**
     * A new writer is built from the JsonConfig's encoders and null-skipping setting on every
     * call. If an IOException occurs, the text written up to that point is still returned.
     */
    public final String serialize(final Object object) {
        final StringWriter stringWriter = new StringWriter();
        try {
            final JsonConfig config = (JsonConfig) this.value;
            final JsonValueWriter writer = new JsonValueWriter(stringWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.skipNulls);
            writer.writeValue(object);
            writer.finish();
            writer.out.flush();
        }
        catch (IOException ex) {}
        return stringWriter.toString();
    }

    /**
     * Hands the stream to the caller and clears value, so a second call returns null and this
     * object keeps no reference to the stream.
     */
    public final InputStream takeStream() {
        final InputStream in = (InputStream) this.value;
        this.value = null;
        return in;
    }

    public void executePendingTransactions() {
        ((androidx.fragment.app.f_2) this.value).e.R();
    }

    @Override
    public Object get() {
        switch (this.kind) {
            default: {
                return this.value;
            }
            case 20: {
                final Backend backend = (Backend) ((InstanceSource) this.value).get();
                return new BackendHandle(backend);
            }
            case 9: {
                final String packageName = ((Context) ((ContextSource) this.value).get()).getPackageName();
                if (packageName == null) {
                    throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
                }
                return packageName;
            }
        }
    }

    /**
     * Holds this object's monitor and the store's lock together, so other users of that lock never
     * see a partly cleared store.
     */
    public synchronized void clearStoredData() {
        final SignInStore store = (SignInStore) this.value;
        store.lock.lock();
        try {
            store.prefs.edit().clear().apply();
        }
        finally {
            store.lock.unlock();
        }
    }

    /**
     * The switch uses level - 1, so level 1 selects verbose, 2 error, 4 info, 5 warning, and 3 or
     * any other level debug. For errors and warnings, fromService wins over remote, and the local
     * channel is used when both are false. For example, level 2 with fromService false, remote
     * true and list [x] ends in log.error.logOne(x, message).
     */
    public void logWithLevel(final int level, final String message, final List list, final boolean fromService, final boolean remote) {
        final LogForwarder forwarder = (LogForwarder) this.value;
        final EventLog log = ((FlagService) forwarder.service).log;
        FlagService.checkReady(log);
        LogChannel channel;
        switch (level - 1) {
            default: {
                channel = log.debug;
                break;
            }
            case 4: {
                if (fromService) {
                    channel = log.serviceWarning;
                    break;
                }
                if (remote) {
                    channel = log.warning;
                    break;
                }
                channel = log.localWarning;
                break;
            }
            case 3: {
                channel = log.info;
                break;
            }
            case 1: {
                if (fromService) {
                    channel = log.serviceError;
                    break;
                }
                if (remote) {
                    channel = log.error;
                    break;
                }
                channel = log.localError;
                break;
            }
            case 0: {
                channel = log.verbose;
                break;
            }
        }
        // Only lists of one to three arguments are passed on, each size with its own argument
        // order; an empty list or one with more than three elements logs the message alone and
        // drops the arguments.
        switch (list.size()) {
            default: {
                channel.log(message);
                break;
            }
            case 3: {
                channel.logThree(message, list.get(0), list.get(1), list.get(2));
                break;
            }
            case 2: {
                channel.logTwo(list.get(0), list.get(1), message);
                break;
            }
            case 1: {
                channel.logOne(list.get(0), message);
                break;
            }
        }
    }

    /**
     * Codes map as -30 to TCF, -20 and 0 to API, -10 to MANIFEST, 30 to INITIALIZATION, and any
     * other code to UNSET. The result replaces any earlier source for the type. value must be the
     * EnumMap from kind 15 or the EnumMap constructor.
     */
    public void setConsentFromCode(final ConsentType type, final int code) {
        ConsentSource source;
        if (code != -30) {
            if (code != -20) {
                if (code != -10) {
                    if (code != 0) {
                        if (code != 30) {
                            source = ConsentSource.UNSET;
                        }
                        else {
                            source = ConsentSource.INITIALIZATION;
                        }
                    }
                    else {
                        source = ConsentSource.API;
                    }
                }
                else {
                    source = ConsentSource.MANIFEST;
                }
            }
            else {
                source = ConsentSource.API;
            }
        }
        else {
            source = ConsentSource.TCF;
        }
        ((EnumMap) this.value).put(type, source);
    }

    public void putConsentStatus(final ConsentType type, final ConsentSource source) {
        ((EnumMap) this.value).put(type, source);
    }

    /**
     * Kind 12 resumes a suspended call from the task. An exception takes precedence and resumes it
     * with a FailedResult, a cancelled task with no exception cancels it with a null cause, and
     * otherwise it resumes with the task's result. The default branch logs a failed token fetch
     * and stops, and writes the token to storage only when it is non-null.
     */
    @Override
    public void onComplete(final Task task) {
        switch (this.kind) {
            default: {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseRegService", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                final String token = (String) task.getResult();
                if (token != null) {
                    RegistrationIntentService.writeTokenToInternalStorage((RegistrationIntentService) this.value, token);
                }
                return;
            }
            case 12: {
                final SuspendedCall call = (SuspendedCall) this.value;
                final Exception exception = task.getException();
                if (exception == null) {
                    if (task.isCanceled()) {
                        call.cancel(null);
                    }
                    else {
                        call.resumeWith(task.getResult());
                    }
                }
                else {
                    call.resumeWith(new FailedResult(exception));
                }
                return;
            }
        }
    }

    /**
     * A failed task is passed on as a new failed task carrying the same exception. A successful
     * result of the wrong class gets an illegal-state report naming the actual class, and null is
     * returned if that call comes back. Otherwise the three strings must each be non-empty before
     * and after the TotpSecret is built, and the secret is returned as an already completed task.
     */
    @Override
    public Object then(final Task task) {
        if (!task.isSuccessful()) {
            final Exception exception = task.getException();
            Checks.checkNotNull(exception);
            return Tasks.forException(exception);
        }
        final d2_2 response = (d2_2) task.getResult();
        if (!(response instanceof j2_2)) {
            Assertions.illegalState("Response should be an instance of StartTotpMfaEnrollmentResponse but was " + response.getClass().getName() + ".");
            return null;
        }
        final j2_2 totpResponse = (j2_2) response;
        final String sharedSecretKey = totpResponse.b;
        Checks.checkNotEmpty(sharedSecretKey);
        final String hashAlgorithm = totpResponse.c;
        Checks.checkNotEmpty(hashAlgorithm);
        final String sessionInfo = totpResponse.a;
        Checks.checkNotEmpty(sessionInfo);
        final FirebaseAuth auth = (FirebaseAuth) this.value;
        final TotpSecret secret = new TotpSecret(sharedSecretKey, hashAlgorithm, sessionInfo, auth);
        Checks.requireNotEmpty(sessionInfo, "sessionInfo cannot be empty.");
        Checks.requireNotNull(auth, "firebaseAuth cannot be null.");
        Checks.requireNotEmpty(sharedSecretKey, "sharedSecretKey cannot be empty. This is required to generate QR code URL.");
        Checks.requireNotEmpty(hashAlgorithm, "hashAlgorithm cannot be empty.");
        return Tasks.forResult(secret);
    }

    /**
     * Kind 15 encodes consent as "1" followed by one code per ConsentType in declaration order,
     * using UNSET's code for missing types. The string therefore always has one more character
     * group than there are types, whichever entries are set.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 15: {
                final StringBuilder sb = new StringBuilder("1");
                for (final ConsentType type : ConsentType.values()) {
                    ConsentSource source;
                    if ((source = ((EnumMap<ConsentType, ConsentSource>) this.value).get(type)) == null) {
                        source = ConsentSource.UNSET;
                    }
                    sb.append(source.code);
                }
                return sb.toString();
            }
        }
    }

    /**
     * Kind 0 wraps the shared sign-in store and loads the saved account into it. Options are
     * loaded only when a default account name is stored and options exist under the key built from
     * "googleSignInOptions" and that name. JSON that fails to parse leaves store.options as it
     * was.
     */
    public MultiHandler(Context context) {
        this.kind = 0;
        final SignInStore store = SignInStore.getInstance(context);
        this.value = store;
        store.account = store.loadSavedAccount();
        final String account = store.read("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(account)) {
            final String options = store.read(SignInStore.key("googleSignInOptions", account));
            if (options != null) {
                try {
                    store.options = GoogleSignInOptions.b(options);
                }
                catch (JSONException ex) {}
            }
        }
    }

    /**
     * Copies the given map into a new EnumMap, so later changes to the caller's map don't reach
     * this instance.
     */
    public MultiHandler(EnumMap map) {
        this.kind = 15;
        final EnumMap copy = new EnumMap(ConsentType.class);
        this.value = copy;
        copy.putAll(map);
    }

    public MultiHandler(WorkDatabase database) {
        this.kind = 3;
        this.value = database;
    }

    /**
     * Kind 11 keeps the job as value.
     */
    public MultiHandler(JobHandle job) {
        this.kind = 11;
        final Sentinel sentinel = Sentinel.INSTANCE;
        final Placeholder placeholder = Placeholder.INSTANCE;
        this.value = job;
    }

    /**
     * Only the options are kept as value; the caller chooses the kind.
     */
    public MultiHandler(GoogleApi api, ApiOptions options, int kind) {
        this.kind = kind;
        this.value = options;
    }

    /**
     * Continuation run with the app settings. Null settings log a warning and skip sending cached
     * reports. Otherwise the controller steps run in order and its completion source receives a
     * null result. Both paths return an already completed task with a null result, so the chain
     * after it goes on either way.
     */
    @Override
    public Task then(final Object settings) {
        final AppSettings appSettings = (AppSettings) settings;
        final com.google.firebase.crashlytics.c_2 crashlytics = (com.google.firebase.crashlytics.c_2) this.value;
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
            return Tasks.forResult(null);
        }
        final CrashlyticsController controller = (CrashlyticsController) crashlytics.c;
        CrashlyticsController.a(controller);
        controller.m.r(null, controller.e.a);
        controller.r.trySetResult(null);
        return Tasks.forResult(null);
    }
}
