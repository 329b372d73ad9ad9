/*
 * Bundles several unrelated builders and helpers that share six untyped fields, with each method
 * casting them to the types its role needs. One role versions and serializes asynchronous
 * requests: the FutureCallable constructor seeds a packed version/counter, fetchOrSharedFuture
 * chains each new request behind the previous one, and getNextFuture hands out futures for a given
 * version. Another role tracks per-target document changes against a LocalStore, another fills and
 * sends a request Bundle, and another forwards a sign-in token or an error status. The remaining
 * setters and builders validate HMAC and ECIES key parameters or assemble an android: URI from
 * root, module, account and path, and every cast assumes the constructor and setters of the same
 * role were used.
 */
package app.request;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.oblanex.ExtractorListener;
import app.oblanex.ExtractorSessionStore;
import app.oblanex.FileStore;
import app.oblanex.PackStorage;
import app.oblanex.PackTransferTask;
import app.oblanex.ServiceFactory;
import app.async.FirestoreErrors;
import app.collect.ReadOnlyList;
import app.collect.ReadOnlyListBuilder;
import app.collect.ReadOnlyLists;
import app.core.ChangeType;
import app.futures.BaseFuture;
import app.futures.CallableRunner;
import app.futures.CancelledFuture;
import app.futures.CatchingFuture;
import app.futures.DirectExecutor;
import app.futures.FutureCallable;
import app.futures.ResultFuture;
import app.futures.SerialExecutor;
import app.futures.SettableValueFuture;
import app.futures.TaskFuture;
import app.dispatch.HeartbeatController;
import app.heartbeat.HeartbeatInfo;
import app.listeners.DispatchRunnable;
import app.local.QueryData;
import app.model.MutableDocument;
import app.platform.UserAgentPublisher;
import app.remote.LocalStore;
import app.remote.TargetState;
import app.rpc.RpcClient;
import app.signin.SignInOptions;
import app.sorted.KeyIterator;
import app.status.StatusMapper;
import app.strings.StringConcat;
import app.tasks.TaskExecutor;
import app.tasks.ValueSource;
import app.text.ToStringHelper;
import app.util.EnumCodes;
import app.wiring.SuccessHandler;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.b5_2;
import com.google.android.gms.internal.firebase_auth_api.a8_2;
import com.google.android.gms.internal.firebase_auth_api.b0_2;
import com.google.android.gms.internal.firebase_auth_api.b6_2;
import com.google.android.gms.internal.firebase_auth_api.b8_2;
import com.google.android.gms.internal.firebase_auth_api.c2_2;
import com.google.android.gms.internal.firebase_auth_api.c8;
import com.google.android.gms.internal.firebase_auth_api.d8_2;
import com.google.android.gms.internal.firebase_auth_api.f5_2;
import com.google.android.gms.internal.firebase_auth_api.i0_2;
import com.google.android.gms.internal.firebase_auth_api.i9_2;
import com.google.android.gms.internal.firebase_auth_api.j0_2;
import com.google.android.gms.internal.firebase_auth_api.m5_2;
import com.google.android.gms.internal.firebase_auth_api.v0_2;
import com.google.android.gms.internal.firebase_auth_api.w8_2;
import com.google.android.gms.internal.firebase_auth_api.zzaia;
import com.google.android.gms.internal.measurement.of;
import com.google.android.gms.internal.measurement.pc;
import com.google.android.gms.internal.measurement.pe;
import com.google.android.gms.internal.measurement.qd;
import com.google.android.gms.internal.measurement.qe;
import com.google.android.gms.internal.measurement.re;
import com.google.android.gms.internal.measurement.td;
import com.google.android.gms.internal.measurement.vc;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationTokenResult;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class RequestBuilder implements v0_2, ValueSource {
    /**
     * Each field changes role with the constructor used. In the future-sequencing role, state is
     * the packed AtomicLong, latest holds the newest versioned future, pending holds the newest
     * chained future, config is the SerialExecutor, delegate is the shared result and source is
     * the callable holder. The target, URI, sign-in, bundle and key-parameter roles store other
     * types in the same fields.
     */
    public Object state;
    public Object latest;
    public Object pending;
    public Object config;
    public Object delegate;
    public Object source;

    public RequestBuilder(FutureCallable callable) {
        // upper 32 bits hold the version, lower 32 bits count the requests
        this.state = new AtomicLong((Integer.MIN_VALUE & 0xFFFFFFFFL) | ((long) Integer.MIN_VALUE << 32));
        this.latest = new AtomicReference(null);
        this.pending = new AtomicReference(null);
        this.config = new SerialExecutor(DirectExecutor.INSTANCE);
        // The shared result future: fetchOrSharedFuture returns it directly once it is done, and
        // getNextFuture falls back to it.
        BaseFuture result = new SettableValueFuture();
        this.delegate = result;
        // Holds the callable and the direct executor so getNextFuture can run the callable itself.
        // It is also registered as a listener on the result future.
        pc fusingCallable = new pc();
        fusingCallable.b = callable;
        fusingCallable.c = DirectExecutor.INSTANCE;
        this.source = fusingCallable;
        result.addListener(fusingCallable, DirectExecutor.INSTANCE);
    }

    @Override
    public Object produce() {
        // state and pending are wrapped in a SuccessHandler (code 11) and a TaskExecutor each, so
        // they are passed on unevaluated. source, latest, config and delegate are produced
        // immediately, on every call, into a new PackTransferTask.
        SuccessHandler serviceHandler = new SuccessHandler((ServiceFactory) this.state, 11);
        TaskExecutor serviceExecutor = new TaskExecutor(serviceHandler);
        SuccessHandler pendingHandler = new SuccessHandler((TaskExecutor) this.pending, 11);
        return new PackTransferTask(
                (FileStore) ((TaskExecutor) this.source).produce(),
                serviceExecutor,
                (ExtractorSessionStore) ((TaskExecutor) this.latest).produce(),
                new TaskExecutor(pendingHandler),
                (PackStorage) ((TaskExecutor) this.config).produce(),
                (ExtractorListener) ((TaskExecutor) this.delegate).produce());
    }

    /**
     * Creates the entry lazily on first use, keyed by the boxed targetId. Later calls return the
     * same TargetState, so changes made through it accumulate.
     */
    public TargetState getOrCreateTargetState(int targetId) {
        HashMap hashMap = (HashMap) this.state;
        Object value = hashMap.get(targetId);
        if (value == null) {
            value = new TargetState();
            hashMap.put(targetId, value);
        }
        return (TargetState) value;
    }

    /**
     * True only when the local store knows the target and no responses are pending for it.
     */
    public boolean hasTarget(int targetId) {
        return this.getQueryData(targetId) != null;
    }

    /**
     * A target with pending responses is hidden (null) even if the local store has it. A target
     * with no TargetState yet counts as having none pending.
     */
    public QueryData getQueryData(int targetId) {
        HashMap hashMap = (HashMap) this.state;
        TargetState targetChange = (TargetState) hashMap.get(targetId);
        if (targetChange != null && targetChange.pendingResponses != 0) {
            return null;
        } else {
            LocalStore localStore = (LocalStore) this.source;
            return (QueryData) localStore.targets.get(targetId);
        }
    }

    /**
     * Changes for unknown targets, or targets awaiting responses, are dropped before any state is
     * created.
     */
    public void markDocumentChange(int targetId, DocumentKey documentKey, MutableDocument mutableDocument) {
        if (!this.hasTarget(targetId)) {
            return;
        }
        TargetState targetState = this.getOrCreateTargetState(targetId);
        HashMap<DocumentKey, ChangeType> documentChanges = targetState.documentChanges;
        LocalStore localStore = (LocalStore) this.source;
        // A key already in the target's key set is recorded as REMOVED. A key outside it has any
        // earlier recorded change dropped instead. Both branches mark the target as changed.
        if (localStore.keyIndex.keysForTarget(targetId).keys.contains(documentKey)) {
            targetState.hasChanges = true;
            documentChanges.put(documentKey, ChangeType.REMOVED);
        } else {
            targetState.hasChanges = true;
            documentChanges.remove(documentKey);
        }
        // Builds a document-to-targets index in pending. The Set keeps each targetId once per
        // document, however often the same pair is marked.
        HashMap targetMap = ((HashMap) this.pending);
        Set targets = (Set) targetMap.get(documentKey);
        if (targets == null) {
            targets = new HashSet();
            targetMap.put(documentKey, targets);
        }
        targets.add(targetId);
        // A null document keeps any document stored earlier for the key.
        if (mutableDocument != null) {
            ((HashMap) this.latest).put(documentKey, mutableDocument);
        }
    }

    /**
     * Requires an existing TargetState with no pending responses; a missing entry also fails the
     * assertion.
     */
    public void resetTarget(int targetId) {
        boolean active = true;
        HashMap hashMap = (HashMap) this.state;
        if (hashMap.get(targetId) == null) {
            active = false;
        } else {
            TargetState currentState = (TargetState) hashMap.get(targetId);
            if (currentState.pendingResponses != 0) {
                active = false;
            }
        }
        FirestoreErrors.hardAssert("Should only reset active targets", new Object[0], active);
        // Replaces the state, which discards every change recorded so far for the target.
        hashMap.put(targetId, new TargetState());
        LocalStore localStore = (LocalStore) this.source;
        // Re-marks every key the store holds for the target with no document. While hasTarget
        // still holds, each of those keys is in the key set, so each is recorded as REMOVED.
        Iterator iterator = localStore.keyIndex.keysForTarget(targetId).iterator();

        while (((KeyIterator) iterator).source.hasNext()) {
            DocumentKey documentKey = (DocumentKey) ((KeyIterator) iterator).next();
            this.markDocumentChange(targetId, documentKey, null);
        }

    }

    /**
     * The parameters map as follows: from goes to "scope", id goes to both "sender" and "subtype",
     * and to goes to "appid".
     */
    public Task fillRequestBundle(String to, String id, String from, Bundle data) {
        data.putString("scope", from);
        data.putString("sender", id);
        data.putString("subtype", id);
        data.putString("appid", to);
        data.putString("gmp_app_id", ((FirebaseApp) this.source).getOptions().getApplicationId());
        PackageMetadata metadata = (PackageMetadata) this.state;
        int gmsVersion;
        // The Play services version is cached on the metadata under its lock, with 0 meaning not
        // yet read. If the package is not found, 0 is sent and the lookup is tried again on the
        // next call.
        synchronized (metadata) {
            if (metadata.gmsVersion == 0) {
                PackageInfo googlePlayPackageInfo = metadata.findPackageInfo("com.google.android.gms");
                if (googlePlayPackageInfo != null) {
                    metadata.gmsVersion = googlePlayPackageInfo.versionCode;
                }
            }
            gmsVersion = metadata.gmsVersion;
        }
        data.putString("gmsv", Integer.toString(gmsVersion));
        data.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        data.putString("app_ver", ((PackageMetadata) this.state).versionCode());
        PackageMetadata versionMetadata = (PackageMetadata) this.state;
        String versionName;
        // The version name is loaded once under the same kind of lock and reused afterwards.
        synchronized (versionMetadata) {
            if (versionMetadata.versionName == null) {
                versionMetadata.loadVersionInfo();
            }
            versionName = versionMetadata.versionName;
        }
        data.putString("app_ver_name", versionName);
        String name = ((FirebaseApp) this.source).getName();
        try {
            // A SHA-1 digest is 20 bytes. URL-safe Base64 without padding or line breaks turns
            // those 160 bits into 27 characters. getBytes() uses the platform default charset.
            String nameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(name.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            data.putString("firebase-app-name-hash", nameHash);
        } catch (NoSuchAlgorithmException unused) {
            data.putString("firebase-app-name-hash", "[HASH-ERROR]");
        }
        try {
            // Tasks.await blocks until the token task ends and must not run on the main thread.
            // getToken(false) asks for the token without forcing a refresh.
            String token = ((InstallationTokenResult) Tasks.await(((FirebaseInstallationsApi) this.delegate).getToken(false))).getToken();
            if (TextUtils.isEmpty(token)) {
                Log.w("FirebaseInstanceId", "FIS auth token is empty");
            } else {
                data.putString("Goog-Firebase-Installations-Auth", token);
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.e("FirebaseInstanceId", "Failed to get FIS auth token", e);
        }
        data.putString("cliv", "fiid-21.1.0");
        // Either provider may yield null. Heartbeat fields are added only when both are present
        // and the code is not 1, which is then converted by EnumCodes.toCode before sending.
        HeartbeatInfo heartbeatInfo = (HeartbeatInfo) ((Provider) this.config).get();
        UserAgentPublisher userAgentPublisher = (UserAgentPublisher) ((Provider) this.pending).get();
        if (heartbeatInfo != null && userAgentPublisher != null) {
            int heartbeatCode = ((HeartbeatController) heartbeatInfo).getHeartbeatCode();
            if (heartbeatCode != 1) {
                data.putString("Firebase-Client-Log-Type", Integer.toString(EnumCodes.toCode(heartbeatCode)));
                data.putString("Firebase-Client", userAgentPublisher.getUserAgent());
            }
        }
        // Returns the RpcClient's Task for the filled bundle; the caller observes the outcome
        // through it.
        return ((RpcClient) this.latest).send(data);
    }

    @Override
    public void h(i0_2 token) {
        // Combines source, state, latest and pending as strings with the token's b value (and 0)
        // into one request. The request goes through delegate's b, and the callback carries
        // delegate, config and this.
        zzaia tokenResponse = (zzaia) token;
        c2_2 commenceSignInByEmailAndPasswordRequest = new c2_2((String) this.source, (String) this.state, (String) this.latest, (String) this.pending, tokenResponse.b, 0);
        i9_2 accountManager = (i9_2) this.delegate;
        b0_2 taskCompletionSource = (b0_2) this.config;
        ((j0_2) accountManager.b).b(commenceSignInByEmailAndPasswordRequest, new w8_2(accountManager, taskCompletionSource, this));
    }


    /**
     * Fields are checked in a fixed order, and the first one unset is reported as a
     * GeneralSecurityException.
     */
    public b6_2 buildHmacParameters() throws GeneralSecurityException {
        if (this.source == null) {
            FirestoreErrors.throwSecurityException("AES key size is not set");
        } else if (this.state == null) {
            FirestoreErrors.throwSecurityException("HMAC key size is not set");
        } else if (this.latest == null) {
            FirestoreErrors.throwSecurityException("iv size is not set");
        } else if (this.pending == null) {
            FirestoreErrors.throwSecurityException("tag size is not set");
        } else if (this.config == null) {
            FirestoreErrors.throwSecurityException("hash type is not set");
        } else if (this.delegate == null) {
            FirestoreErrors.throwSecurityException("variant is not set");
        } else {
            // After the null checks, the tag size is capped by the hash's digest length: 20 for
            // SHA1, 28 for SHA224, 32 for SHA256, 48 for SHA384 and 64 for SHA512. With
            // setTagSize's floor of 10, a SHA256 tag must be 10 to 32 bytes, so a tag of 32 with
            // SHA1 is rejected.
            int tagSize = (Integer) this.pending;
            f5_2 hashType = (f5_2) this.config;
            if (f5_2.n == hashType) {
                if (tagSize > 20) {
                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", this.pending));
                }
            } else if (f5_2.o == hashType) {
                if (tagSize > 28) {
                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", this.pending));
                }
            } else if (f5_2.p == hashType) {
                if (tagSize > 32) {
                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", this.pending));
                }
            } else if (f5_2.q == hashType) {
                if (tagSize > 48) {
                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", this.pending));
                }
            } else {
                if (f5_2.r != hashType) {
                    FirestoreErrors.throwSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
                    return null;
                }
                if (tagSize > 64) {
                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", this.pending));
                }
            }

            // The argument order is AES key size, HMAC key size, IV size, tag size, then delegate
            // (variant) before config (hash type).
            return new b6_2((Integer) this.source, (Integer) this.state, (Integer) this.latest, (Integer) this.pending, (f5_2) this.delegate, (f5_2) this.config);
        }

        return null;
    }

    public d8_2 buildEciesParameters() {
        // Checks run in order: curve, hash type, DEM parameters, variant. The first missing one is
        // reported. delegate is never checked, so it may be null.
        b8_2 ecCurve = (b8_2) this.source;
        if (ecCurve == null) {
            FirestoreErrors.throwSecurityException("Elliptic curve type is not set");
        } else if (this.state == null) {
            FirestoreErrors.throwSecurityException("Hash type is not set");
        } else if (this.pending == null) {
            FirestoreErrors.throwSecurityException("DEM parameters are not set");
        } else if (this.config == null) {
            FirestoreErrors.throwSecurityException("Variant is not set");
        } else {
            // Curve b8_2.e must have no point format, and every other curve needs one. Example:
            // curve e with latest set fails the second check.
            if (ecCurve != b8_2.e && this.latest == null) {
                FirestoreErrors.throwSecurityException("Point format is not set");
            } else if (ecCurve == b8_2.e && this.latest != null) {
                FirestoreErrors.throwSecurityException("For Curve25519 point format must not be set");
            } else {
                return new d8_2((b8_2) this.source, (a8_2) this.state, (c8) this.latest, (m5_2) this.pending, (f5_2) this.config, (com.google.android.gms.internal.firebase_auth_api.d_2) this.delegate);
            }
        }

        return null;
    }

    public BaseFuture fetchOrSharedFuture() {
        DirectExecutor fusedExecutor = DirectExecutor.INSTANCE;
        // A completed result is shared as is, without bumping the counter or creating a new
        // future.
        BaseFuture result = (SettableValueFuture) this.delegate;
        if (result.isDone()) {
            return result;
        }
        long packedState;
        long nextState;
        // bump the request counter while keeping the version
        do {
            packedState = ((AtomicLong) this.state).get();
            int generation = (int) (packedState >>> 32);
            // Only the low 32 bits change. The int addition wraps, and the mask keeps it from
            // carrying into the version. Example: 0x8000000080000000 becomes 0x8000000080000001.
            nextState = (((int) packedState + 1) & 0xFFFFFFFFL) | (((long) generation) << 32);
        } while (!((AtomicLong) this.state).compareAndSet(packedState, nextState));
        int versionWhenSent = (int) (packedState >>> 32);
        BaseFuture next = new SettableValueFuture();
        // Publishing next before chaining makes the following call wait on this request rather
        // than on an older one.
        ListenableFuture previousFuture = (ListenableFuture) ((AtomicReference) this.pending).getAndSet(next);
        ResultFuture chained;
        if (previousFuture == null) {
            // The first request runs immediately on the direct executor, so it starts on the
            // calling thread.
            com.google.android.gms.internal.measurement.f5_2 wrappedCallable = of.a(new b5_2(this, versionWhenSent, 11));
            TaskFuture task = new TaskFuture();
            chained = task;
            task.runner = new CallableRunner(task, wrappedCallable);
            fusedExecutor.execute(task);
        } else {
            // Later requests start after the previous future completes. Any Throwable it ends with
            // is handed to the recovery step, so one failure does not stop the chain. The chain
            // runs on the SerialExecutor in config.
            pe recovery = new pe(this, versionWhenSent);
            Class superTypeToCatch = Throwable.class;
            Executor catchExecutor = MoreExecutors.directExecutor();
            chained = CatchingFuture.create(previousFuture, superTypeToCatch, new vc(4, catchExecutor, recovery), (SerialExecutor) this.config);
        }
        next.setFrom(chained);
        qe versionedFuture = new qe(this, versionWhenSent);
        // Callers receive the versioned wrapper, not next. The listener connects the two once next
        // completes.
        next.addListener(new DispatchRunnable(2, this, next, versionedFuture, false), fusedExecutor);
        return versionedFuture;
    }

    public void setAesKeySize(int keySize) throws InvalidAlgorithmParameterException {
        // Only 16, 24 or 32 bytes are accepted, matching AES-128, AES-192 and AES-256.
        if (keySize != 16 && keySize != 24 && keySize != 32) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
        } else {
            this.source = keySize;
        }
    }

    public void setDemParameters(m5_2 demParameters) throws GeneralSecurityException {
        // Accepted only if the value is in d8_2's allowed set. The value is stored in pending,
        // where buildEciesParameters requires it.
        if (!d8_2.g.contains(demParameters)) {
            throw new GeneralSecurityException("Invalid DEM parameters " + demParameters + "; only AES128_GCM_RAW, AES256_GCM_RAW, AES128_CTR_HMAC_SHA256_RAW, AES256_CTR_HMAC_SHA256_RAW XCHACHA20_POLY1305_RAW and AES256_SIV_RAW are currently supported.");
        } else {
            this.pending = demParameters;
        }
    }

    public void setHmacKeySize(int keySize) throws InvalidAlgorithmParameterException {
        // There is only a lower bound of 16 bytes; larger keys are stored unchanged.
        if (keySize < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", keySize));
        } else {
            this.state = keySize;
        }
    }

    public void setModuleName(String moduleName) {
        // Both assertions run before the name is stored: first the pattern check, then the
        // reserved-name check.
        boolean matches = td.a.matcher(moduleName).matches();
        boolean notReserved = true;
        FirestoreErrors.hardAssert("Module must match [a-z]+(_[a-z]+)*: %s", new Object[]{moduleName}, matches);
        if (td.c.contains(moduleName)) {
            notReserved = false;
        }
        FirestoreErrors.hardAssert("Module name is reserved and cannot be used: %s", new Object[]{moduleName}, notReserved);
        this.latest = moduleName;
    }

    public void setIvSize(int ivSize) throws GeneralSecurityException {
        // Inclusive range: 12 and 16 are accepted, 11 and 17 are rejected.
        if (ivSize >= 12 && ivSize <= 16) {
            this.latest = ivSize;
        } else {
            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", ivSize));
        }
    }

    public void setPath(String path) {
        // At most one leading slash is removed, so toUri does not produce an empty segment after
        // the account: "/a/b" becomes "a/b", while "//a" becomes "/a".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.config = path;
    }

    /** The account segment of toUri(); checked there. */
    public void setAccount(Account account) {
        this.pending = account;
    }

    /** Adds a transform spec to the "#transform=" fragment of toUri(). */
    public void addTransform(String spec) {
        ((ReadOnlyListBuilder) this.delegate).add(spec);
    }

    public Uri toUri() {
        String rootName = (String) this.state;
        String moduleName = (String) this.latest;
        String relativePath = (String) this.config;
        Account account = (Account) this.pending;
        boolean typeWithoutColon;
        boolean typeWithoutSlash;
        boolean nameWithoutSlash;
        // ':' separates type from name in the account segment, and '/' would split it into extra
        // path segments. So the type may contain neither, and the name may not contain '/'.
        if (account.type.indexOf(':') == -1) {
            typeWithoutColon = true;
        } else {
            typeWithoutColon = false;
        }
        FirestoreErrors.hardAssert("Account type contains ':'.", new Object[0], typeWithoutColon);
        if (account.type.indexOf('/') == -1) {
            typeWithoutSlash = true;
        } else {
            typeWithoutSlash = false;
        }
        FirestoreErrors.hardAssert("Account type contains '/'.", new Object[0], typeWithoutSlash);
        String accountName = account.name;
        if (accountName.indexOf('/') == -1) {
            nameWithoutSlash = true;
        } else {
            nameWithoutSlash = false;
        }
        FirestoreErrors.hardAssert("Account name contains '/'.", new Object[0], nameWithoutSlash);
        String accountSegment;
        // An account equal to qd.a is written as "shared"; any other account is written as
        // "type:name".
        if (qd.a.equals(account)) {
            accountSegment = "shared";
        } else {
            String type = account.type;
            String name = account.name;
            int typeLength = String.valueOf(type).length() + 1;
            int nameLength = String.valueOf(name).length();
            accountSegment = StringConcat.concat(type, ":", new StringBuilder(typeLength + nameLength), name);
        }

        // Pre-sizes the builder for the slashes and segments appended below. This is a capacity
        // hint only, and the result does not depend on it.
        int prefixLength = ToStringHelper.addLength(ToStringHelper.addLength(rootName.length() + 2, 1, moduleName), 1, accountSegment);
        int pathLength = String.valueOf(relativePath).length();
        StringBuilder pathBuilder = new StringBuilder(prefixLength + pathLength);
        pathBuilder.append("/").append(rootName).append("/").append(moduleName);
        // The path is /root/module/account/relative. Example: root "files", module "common",
        // account type "t" with name "n", and path "docs/a.txt" give
        // "/files/common/t:n/docs/a.txt".
        String fullPath = pathBuilder.append("/").append(accountSegment).append("/").append(relativePath).toString();

        ReadOnlyList transforms = ((ReadOnlyListBuilder) this.delegate).build();
        String fragment;
        // With no transforms, the fragment is null and the URI has none. Otherwise specs are
        // joined with '+', for example "transform=a+b".
        if (transforms.isEmpty()) {
            fragment = null;
        } else {
            com.google.firebase.crashlytics.internal.common.x_2 joiner = new com.google.firebase.crashlytics.internal.common.x_2("+", 3);
            Iterator iterator = transforms.iterator();
            StringBuilder joined = new StringBuilder();
            joiner.b(joined, iterator);
            fragment = "transform=" + joined.toString();
        }

        // The authority is the package name stored by the Context constructor. encodedFragment
        // passes the fragment through without further encoding.
        android.net.Uri.Builder uriBuilder = new android.net.Uri.Builder().scheme("android").authority((String) this.source).path(fullPath).encodedFragment(fragment);
        return uriBuilder.build();
    }

    public void setTagSize(int tagSize) throws GeneralSecurityException {
        // Only the lower bound is checked here. The upper bound depends on the hash type and is
        // enforced in buildHmacParameters.
        if (tagSize < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize));
        } else {
            this.pending = tagSize;
        }
    }

    public BaseFuture getNextFuture(int version) {
        AtomicLong packedState = (AtomicLong) this.state;
        // A request for a version older than the current one gets the cancelled future and starts
        // nothing.
        if (((int) (packedState.get() >>> 32)) > version) {
            CancelledFuture nullFuture = CancelledFuture.shared;
            if (nullFuture == null) {
                nullFuture = new CancelledFuture();
            }
            return nullFuture;
        }
        BaseFuture result = new re(version);
        AtomicReference lastFutureRef;
        while (true) {
            lastFutureRef = (AtomicReference) this.latest;
            re lastFuture = (re) lastFutureRef.get();
            // Installation is allowed only when no future is held, or when the held one's h is at
            // most this version. A holder with a higher h means this request is stale.
            if (lastFuture == null || lastFuture.h <= version) {
                do {
                    // The inner loop retries the swap while the reference still holds the value
                    // read. If another thread replaced it, the outer loop reads again and
                    // rechecks.
                    if (lastFutureRef.compareAndSet(lastFuture, result)) {
                        // a newer version arrived meanwhile
                        if (((int) (packedState.get() >>> 32)) > version) {
                            result.cancel(true);
                            // Clears the slot only while it still holds this cancelled future, so
                            // a newer future installed meanwhile is left in place.
                            while (!lastFutureRef.compareAndSet(result, null)) {
                                if (lastFutureRef.get() != result) {
                                    break;
                                }
                            }
                            return result;
                        } else {
                            // If the holder still has both the callable and the executor set by
                            // the constructor, the callable runs directly and feeds the result.
                            pc fusingCallable = (pc) this.source;
                            FutureCallable fusedCallable = (FutureCallable) fusingCallable.b;
                            if (fusedCallable != null) {
                                DirectExecutor fusedExecutor = (DirectExecutor) fusingCallable.c;
                                if (fusedExecutor != null) {
                                    com.google.android.gms.internal.measurement.f5_2 wrappedCallable = of.a(fusedCallable);
                                    TaskFuture fusedTask = new TaskFuture();
                                    fusedTask.runner = new CallableRunner(fusedTask, wrappedCallable);
                                    fusedExecutor.execute(fusedTask);
                                    result.setFrom(fusedTask);
                                    return result;
                                }
                            }

                            // Otherwise the result follows the shared result future.
                            result.setFrom((SettableValueFuture) this.delegate);
                            return result;
                        }
                    }

                } while (lastFutureRef.get() == lastFuture);
            } else {
                // Also returns a new CancelledFuture when no shared one exists, so a caller is
                // never handed null.
                CancelledFuture futureNowOrNever = CancelledFuture.shared;
                if (futureNowOrNever == null) {
                    futureNowOrNever = new CancelledFuture();
                }
                return futureNowOrNever;
            }
        }
    }

    @Override
    public void zza_3(String message) {
        // The message is converted to a Status and passed to the object in config.
        Status status = StatusMapper.toStatus(message);
        ((b0_2) this.config).b(status);
    }

    public RequestBuilder(Context context) {
        // Defaults: root "files", module "common", account td.b, empty relative path and no
        // transforms.
        this.state = "files";
        this.latest = "common";
        this.pending = td.b;
        this.config = "";
        this.delegate = ReadOnlyLists.builder();
        boolean hasContext = context != null;
        // The assertion comes before getPackageName, whose value becomes the URI authority.
        FirestoreErrors.hardAssert("Context cannot be null", new Object[0], hasContext);
        this.source = context.getPackageName();
    }

    public RequestBuilder(Set scopes, String latest, String pending) {
        Set readOnlyScopes;
        if (scopes == null) {
            readOnlyScopes = Collections.EMPTY_SET;
        } else {
            // source wraps the caller's set as a read-only view, so later changes to that set show
            // through. A null set becomes the empty set.
            readOnlyScopes = Collections.unmodifiableSet(scopes);
        }
        this.source = readOnlyScopes;
        Map extras = Collections.EMPTY_MAP;
        this.latest = latest;
        this.pending = pending;
        this.config = SignInOptions.DEFAULT;
        // extras is always empty, so the loop finds no entry and never throws. state ends up as an
        // unmodifiable copy, unaffected by later changes to the caller's set.
        HashSet allScopes = new HashSet<>(readOnlyScopes);
        Iterator iterator = extras.values().iterator();
        if (iterator.hasNext()) {
            throw ToStringHelper.unexpectedEntry(iterator);
        }
        this.state = Collections.unmodifiableSet(allScopes);
    }

    /**
     * Leaves every field null. The key-parameter setters fill the fields, and the build methods
     * report any field still null as unset.
     */
    public RequestBuilder() {}

    /**
     * Sets every field, in declaration order, for the roles no other constructor prepares:
     * produce(), the sign-in request, fillRequestBundle, the target aggregation and the key
     * parameters' hash type, variant, curve and salt.
     */
    public RequestBuilder(Object state, Object latest, Object pending, Object config, Object delegate, Object source) {
        this.state = state;
        this.latest = latest;
        this.pending = pending;
        this.config = config;
        this.delegate = delegate;
        this.source = source;
    }
}
