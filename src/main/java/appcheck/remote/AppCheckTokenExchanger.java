/*
 * Packs several unrelated roles into one class, and the int kind chosen by the constructor picks
 * the role; every method casts the five Object fields back to the types that kind's constructor
 * stored. Kind 7 is a string queue kept in SharedPreferences and guarded by its own deque. Kind 8
 * exchanges attestation tokens with the App Check REST API and keeps a caller-owned backoff record
 * between calls. Kinds 1 to 3 handle auth lookup and profile-update results through h and zza_3,
 * kind 4 holds validated keyset parameters, and get, supply and buildComponent build dependency
 * objects. A method called on an instance of another kind hits a ClassCastException or reads null
 * fields.
 */
package appcheck.remote;

import app.async.DispatchRunnable;
import app.async.FirestoreErrors;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.heartbeatinfo.HeartBeatController;

import com.google.firebase.components.ComponentContainer;
import app.dispatch2.ProfileRequest;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.j40;
import com.google.android.gms.internal.ads.u0_2;
import com.google.android.gms.internal.firebase_auth_api.a2;
import com.google.android.gms.internal.firebase_auth_api.b0_2;
import com.google.android.gms.internal.firebase_auth_api.f5_2;
import com.google.android.gms.internal.firebase_auth_api.g2_2;
import com.google.android.gms.internal.firebase_auth_api.i0_2;
import com.google.android.gms.internal.firebase_auth_api.i1;
import com.google.android.gms.internal.firebase_auth_api.i9_2;
import com.google.android.gms.internal.firebase_auth_api.n5_2;
import com.google.android.gms.internal.firebase_auth_api.o1_2;
import com.google.android.gms.internal.firebase_auth_api.p1_2;
import com.google.android.gms.internal.firebase_auth_api.p4_2;
import com.google.android.gms.internal.firebase_auth_api.u2_2;
import com.google.android.gms.internal.firebase_auth_api.v0_2;
import com.google.android.gms.internal.firebase_auth_api.zzaia;
import com.google.android.gms.internal.measurement.bb;
import com.google.android.gms.internal.measurement.pd;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.auth.FirebaseAuthRegistrar;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import app.config.ComponentRegistry;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.core.ContextHolder;

import common.Checks;

import app.settings.SettingsCache;
import app.settings.SettingsProvider;
import app.settings.SettingsReader;
import app.settings.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

import util.Assertions;

import app.store.Cache;
import app.store.Registry;
import app.store.Sink;
import app.store.Store;

import app.oblanex.AssetPackManager;
import app.oblanex.AssetPackService;
import app.oblanex.CallbackAdapter;
import app.oblanex.ExtractionRegistry;
import app.oblanex.FileStore;
import app.oblanex.PackStatusHolder;

import app.tasks.LazySupplier;
import app.tasks.ValueSupplier;

import app.transport.EncodedEvent;
import app.transport.EncodedPayload;
import delivery.SendContext;
import app.transport.TransformerConfig;

import app.transport.api.Encoder;
import app.transport.api.Extras;
import app.transport.api.PayloadTransformer;
import app.transport.api.TransportCallback;
import app.transport.api.TransportRequest;

import app.lifecycle.Listener;

import app.encode.QualifiedType;
import app.encode.Tagged;

import app.provider.LazyValue;
import app.provider.ProviderSource;

import app.inject.InstanceProvider;

import app.storage.EventStore;

import app.config2.ConfigSource;

import app.concurrent.RetryPolicy;

import app.dispatch3.MultiHandler;

import app.runtime.ExecutionContext;


import com.google.android.gms.common.util.AndroidUtilsLight;
import com.google.android.gms.common.util.Hex;
import com.google.android.gms.common.util.Strings;

import app.result.ExchangeResult;

import app.status.StatusMapper;

public final class AppCheckTokenExchanger implements Listener, v0_2, Tagged, ProviderSource, ValueSupplier
{

    // Selects which role this instance plays; the meaning of the other fields depends on it.
    public final int kind;

    /**
     * Holds the Firebase project id String for kind 8 and the ArrayDeque queue for kind 7; that
     * deque also serves as the lock for loadQueue, add and remove.
     */
    public Object projectId;

    /**
     * Holds the application Context for kind 8, the SharedPreferences for kind 7 and the reply
     * callback for kinds 2 and 3.
     */
    public Object context;

    /**
     * Holds the API key for kind 8 and the preference key "topic_operation_queue" for kind 7.
     */
    public Object apiKey;

    /**
     * Holds the Firebase application id for kind 8 and the item separator "," for kind 7.
     */
    public Object applicationId;

    /**
     * Holds the HeartBeatController Provider for kind 8 and the Executor that runs write-backs for
     * kind 7.
     */
    public Object heartbeatProvider;

    /**
     * Builds kind 0 for get(). The fields must line up with what get reads back: context supplies
     * the Executor, apiKey the EventStore, heartbeatProvider is the ConfigSource used as is,
     * applicationId the retry policy and projectId the fallback policy.
     */
    public AppCheckTokenExchanger(final InstanceProvider executor, final InstanceProvider scheduler, final ConfigSource lock, final InstanceProvider retry, final InstanceProvider fallback)
    {
        this.kind = 0;
        context = executor;
        apiKey = scheduler;
        heartbeatProvider = lock;
        applicationId = retry;
        projectId = fallback;
    }

    /**
     * Stores the five values positionally with any kind. createKeyset uses it with kind 4, and
     * toString for kind 15 prints the fields in this same order.
     */
    public AppCheckTokenExchanger(final Object context, final Object apiKey, final Object applicationId, final Object projectId, final Object heartbeatProvider, final int kind)
    {
        this.kind = kind;
        this.context = context;
        this.apiKey = apiKey;
        this.applicationId = applicationId;
        this.projectId = projectId;
        this.heartbeatProvider = heartbeatProvider;
    }

    /**
     * Builds an empty kind 7 queue. loadQueue fills it from preferences.
     */
    public AppCheckTokenExchanger(final SharedPreferences sharedPreferences, final ScheduledThreadPoolExecutor executor)
    {
        this.kind = 7;
        this.projectId = new ArrayDeque<>();
        this.context = sharedPreferences;
        this.apiKey = "topic_operation_queue";
        this.applicationId = ",";
        this.heartbeatProvider = executor;
    }

    public AppCheckTokenExchanger(final int kind)
    {
        this.kind = kind;
    }

    public static AppCheckTokenExchanger loadQueue(final SharedPreferences sharedPreferences, final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor)
    {
        // The deque is created by the constructor, so locking on it here matches the lock that add
        // and remove take.
        final AppCheckTokenExchanger appCheckTokenExchanger = new AppCheckTokenExchanger(sharedPreferences, scheduledThreadPoolExecutor);
        synchronized (appCheckTokenExchanger.projectId)
        {
            ((ArrayDeque)appCheckTokenExchanger.projectId).clear();
            final String stored = ((SharedPreferences)appCheckTokenExchanger.context).getString((String)appCheckTokenExchanger.apiKey, "");
            if (!TextUtils.isEmpty(stored))
            {
                // Only a stored value that contains the separator is parsed. For example, "a,b,"
                // split with limit -1 gives "a", "b" and "", and the empty piece is skipped, so
                // the queue holds a then b.
                if (stored.contains((String)appCheckTokenExchanger.applicationId))
                {
                    final String[] split = stored.split((String)appCheckTokenExchanger.applicationId, -1);
                    if (split.length == 0)
                    {
                        Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                    }
                    for (final String item : split)
                    {
                        if (!TextUtils.isEmpty(item))
                        {
                            ((ArrayDeque)appCheckTokenExchanger.projectId).add(item);
                        }
                    }
                }
            }
        }
        return appCheckTokenExchanger;
    }

    /**
     * Kind 7: adds an item to the queue; a change is written back to preferences on the executor
     * (DispatchRunnable kind 6).
     */
    public boolean add(final String item)
    {
        // Items holding the separator are rejected because they would come back as several items
        // on reload: "x,y" would load as "x" and "y". Null or empty items are rejected too, and
        // the method returns false without scheduling a write.
        if (TextUtils.isEmpty(item) || item.contains((String)applicationId))
        {
            return false;
        }
        synchronized (projectId)
        {
            // ArrayDeque.add returns true for any non-null element, so every accepted item
            // schedules one write-back and duplicates are kept.
            final boolean added = ((ArrayDeque)projectId).add(item);
            if (added)
            {
                ((Executor)heartbeatProvider).execute(new DispatchRunnable(this, 6));
            }
            return added;
        }
    }

    /** Kind 7: removes an item from the queue and writes the change back, as add does. */
    public boolean remove(final Object item)
    {
        synchronized (projectId)
        {
            // Removes only the first equal element, so after adding "a" twice one call leaves one
            // "a". Nothing is written when no element matches.
            final boolean removed = ((ArrayDeque)projectId).remove(item);
            if (removed)
            {
                ((Executor)heartbeatProvider).execute(new DispatchRunnable(this, 6));
            }
            return removed;
        }
    }

    /**
     * Validates the arguments and returns a kind 4 holder with typeUrl in context, value in
     * apiKey, keyMaterialType in applicationId, outputPrefixType in projectId and idRequirement in
     * heartbeatProvider. RAW output must have no idRequirement, and every other prefix type must
     * have one.
     */
    public static AppCheckTokenExchanger createKeyset(final String typeUrl, final u2_2 value, final f5_2 keyMaterialType, final n5_2 outputPrefixType, final Integer idRequirement)
        throws GeneralSecurityException
    {
        final n5_2 raw = n5_2.e;
        if (idRequirement != null && outputPrefixType.equals(raw))
        {
            FirestoreErrors.throwSecurityException("Cannot set idRequirement for OutputPrefixType RAW");
        }
        else
        {
            // With RAW plus an id already handled above, this is true only for the two allowed
            // pairs: an id with a non-RAW prefix, or no id with RAW. No id with a non-RAW prefix
            // falls through to the error below.
            if (idRequirement != null || outputPrefixType.equals(raw))
            {
                for (int i = 0; i < typeUrl.length(); i++)
                {
                    final char char1 = typeUrl.charAt(i);
                    // Accepts only printable ASCII from '!' to '~', so a space or any non-ASCII
                    // character fails. For example, "type.googleapis.com/x y" fails at position
                    // 21, the index of the space.
                    if (char1 < '!' || char1 > '~')
                    {
                        throw new GeneralSecurityException("typeURL " + typeUrl + " contains non-ascii character at position " + i);
                    }
                }
                return new AppCheckTokenExchanger(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement, 4);
            }
            FirestoreErrors.throwSecurityException("Cannot have null idRequirement unless OutputPrefixType is RAW");
        }
        return null;
    }

    /**
     * Builds kind 8 for exchangeToken. The project id must be non-null, while the API key and
     * application id are stored as they come, even when null.
     */
    public AppCheckTokenExchanger(final FirebaseApp firebaseApp)
    {
        super();
        kind = 8;
        final Context applicationContext = firebaseApp.getApplicationContext();
        final FirebaseOptions options = firebaseApp.getOptions();
        // The cast needs the App Check instance to be DefaultFirebaseAppCheck, since that class
        // exposes the heartbeat provider.
        final DefaultFirebaseAppCheck defaultFirebaseAppCheck = (DefaultFirebaseAppCheck) FirebaseAppCheck.getInstance(firebaseApp);
        final Provider heartbeatControllerProvider = defaultFirebaseAppCheck.getHeartbeatControllerProvider();
        Checks.checkNotNull(applicationContext);
        Checks.checkNotNull(options);
        Checks.checkNotNull(heartbeatControllerProvider);
        context = applicationContext;
        apiKey = options.getApiKey();
        applicationId = options.getApplicationId();
        final String projectId = options.getProjectId();
        if (projectId != null)
        {
            this.projectId = projectId;
            heartbeatProvider = heartbeatControllerProvider;
            return;
        }
        Assertions.illegalState("FirebaseOptions#getProjectId cannot be null.");
        throw null;
    }

    /**
     * Kind 1 handles a profile-update result. h applies the request to user and zza_3 forwards
     * errors to callback. details is only null-checked and is not kept.
     */
    public AppCheckTokenExchanger(final ProfileRequest request, final b0_2 authImpl, final v0_2 callback, final p1_2 user, final zzaia token, final i9_2 details)
    {
        super();
        this.kind = 1;
        this.context = request;
        this.apiKey = user;
        this.applicationId = authImpl;
        this.projectId = token;
        this.heartbeatProvider = callback;
        Objects.requireNonNull(details);
    }

    /**
     * Kind 2 handles a user lookup. h passes the first returned user to i9_2.v together with the
     * stored request, and stores details in heartbeatProvider so it can be handed on.
     */
    public AppCheckTokenExchanger(final ProfileRequest request, final b0_2 authImpl, final v0_2 callback, final zzaia token, final i9_2 details)
    {
        super();
        this.kind = 2;
        this.context = callback;
        this.apiKey = authImpl;
        this.applicationId = token;
        this.projectId = request;
        Objects.requireNonNull(details);
        this.heartbeatProvider = details;
    }

    /**
     * Kind 3 handles a lookup that leads to unlinking provider. The default branches of h and
     * zza_3 read this field layout, with authImpl in projectId and detailsHolder in
     * heartbeatProvider.
     */
    public AppCheckTokenExchanger(final com.google.android.gms.internal.firebase_auth_api.i_2 detailsHolder, final com.google.android.gms.internal.firebase_auth_api.i_2 callback, final zzaia token, final String provider, final b0_2 authImpl)
    {
        super();
        this.kind = 3;
        this.context = callback;
        this.apiKey = token;
        this.applicationId = provider;
        this.projectId = authImpl;
        this.heartbeatProvider = detailsHolder;
    }

    @Override
    public void zza_3(final String message)
    {
        // Kinds 1 and 2 pass the raw message to their own callback. Every other kind maps it to a
        // Status and gives it to the b0_2 in projectId, which is where kind 3 keeps authImpl.
        switch (this.kind)
        {
            case 1:
            {
                ((v0_2)heartbeatProvider).zza_3(message);
                return;
            }
            case 2:
            {
                ((v0_2)context).zza_3(message);
                return;
            }
            default:
            {
                final Status status = StatusMapper.toStatus(message);
                ((b0_2)projectId).b(status);
                return;
            }
        }
    }

    /**
     * Kind 5 starts with an empty ConcurrentHashMap in context and requires a non-empty map. The
     * map's entries are not copied, so later changes to it are visible through heartbeatProvider.
     */
    public AppCheckTokenExchanger(final ComponentRegistry componentRegistry, final pd bundleParser, final HashMap map)
    {
        super();
        this.kind = 5;
        this.context = new ConcurrentHashMap<>();
        Objects.requireNonNull(componentRegistry);
        this.apiKey = componentRegistry;
        Objects.requireNonNull(bundleParser);
        this.applicationId = bundleParser;
        this.heartbeatProvider = map;
        Checks.checkArgument(!map.isEmpty());
        this.projectId = bb.c;
    }

    /**
     * Needs the field layout of a transport dispatcher: SendContext in context, the event name in
     * apiKey, the Encoder in applicationId, the PayloadTransformer in projectId and the
     * TransformerConfig in heartbeatProvider.
     */
    public void dispatch(final TransportRequest transportRequest, final TransportCallback transportCallback)
    {
        final TransformerConfig transformerConfig = (TransformerConfig)heartbeatProvider;
        final SendContext eventBuilder = (SendContext)context;
        final String s = (String)apiKey;
        final PayloadTransformer payloadTransformer = (PayloadTransformer)projectId;
        // A null transformer fails with NullPointerException before any event is built or
        // scheduled.
        if (payloadTransformer != null)
        {
            final Encoder encoder = (Encoder)applicationId;
            final RemoteScheduler scheduler = transformerConfig.scheduler;
            final SendContext eventContext = eventBuilder.withPriority(transportRequest.priority);
            final j40 builder = new j40();
            builder.f = new HashMap<>();
            builder.d = transformerConfig.eventClock.getTime();
            builder.e = transformerConfig.uptimeClock.getTime();
            builder.a = s;
            // The transformer turns the request payload into bytes, which are stored with the
            // encoder that describes their format.
            builder.c = new EncodedPayload(encoder, (byte[])payloadTransformer.apply(transportRequest.payload));
            builder.b = null;
            final Extras extras = transportRequest.extras;
            if (extras != null)
            {
                builder.g = extras.value;
            }
            // Both clock readings are taken before build, so the event's times mark when dispatch
            // ran, not when it is sent.
            final EncodedEvent event = builder.c();
            // Sending is handed to the scheduler's executor together with the callback, and this
            // method does not call transportCallback itself.
            scheduler.executor.execute(new DispatchTask(scheduler, eventContext, transportCallback, event, 0));
            return;
        }
        throw new NullPointerException("Null transformer");
    }

    /**
     * Returns the app's signing-certificate hash as uppercase hex, or null after logging when the
     * package or its hash cannot be read. postRequest sends this value as the X-Android-Cert
     * header.
     */
    public String getSigningCertHash()
    {
        final Context context = (Context)this.context;
        try
        {
            final byte[] hash = AndroidUtilsLight.getPackageCertificateHashBytes(context, context.getPackageName());
            if (hash != null)
            {
                return Hex.bytesToStringUppercase(hash, false);
            }
            final StringBuilder sb = new StringBuilder();
            sb.append("Could not get fingerprint hash for package: ");
            sb.append(context.getPackageName());
            Log.e("b2.d", sb.toString());
            return null;
        }
        catch (final PackageManager.NameNotFoundException ex)
        {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("No such package: ");
            sb2.append(context.getPackageName());
            Log.e("b2.d", sb2.toString(), ex);
            return null;
        }
    }

    /**
     * Maps tokenType to an endpoint: 2 is the debug token, 3 Play Integrity and 4 reCAPTCHA
     * Enterprise, and any other value is an illegal state. It posts body, then requires both token
     * and ttl in the JSON reply. A success resets backoff because resetBackoff is passed as true.
     */
    public ExchangeResult exchangeToken(final byte[] body, final int tokenType, final u0_2 backoff)
        throws FirebaseException, IOException, JSONException
    {
        // backoff.b is the earliest time another attempt is allowed. After a reset it is -1, which
        // is always in the past.
        if (backoff.b > System.currentTimeMillis())
        {
            throw new FirebaseException("Too many attempts.");
        }
        String urlFormat;
        if (tokenType != 2)
        {
            if (tokenType != 3)
            {
                if (tokenType != 4)
                {
                    Assertions.illegalState("Unknown token type.");
                    return null;
                }
                urlFormat = "%s/v1/projects/%s/apps/%s:exchangeRecaptchaEnterpriseToken?key=%s";
            }
            else
            {
                urlFormat = "%s/v1/projects/%s/apps/%s:exchangePlayIntegrityToken?key=%s";
            }
        }
        else
        {
            urlFormat = "%s/v1/projects/%s/apps/%s:exchangeDebugToken?key=%s";
        }
        final String url = String.format(urlFormat, baseUrl(), (String)projectId, (String)applicationId, (String)apiKey);
        final String response = this.postRequest(new URL(url), body, backoff, true);
        final JSONObject jsonObject = new JSONObject(response);
        // optString yields "" for a missing key, and emptyToNull turns that into null, so a
        // missing or empty token or ttl both end in "Unexpected server response."
        final String token = Strings.emptyToNull(jsonObject.optString("token"));
        final String ttl = Strings.emptyToNull(jsonObject.optString("ttl"));
        if (token != null && ttl != null)
        {
            final ExchangeResult exchangeResult = new ExchangeResult();
            exchangeResult.token = token;
            exchangeResult.ttl = ttl;
            return exchangeResult;
        }
        throw new FirebaseException("Unexpected server response.");
    }

    /**
     * The App Check server's base URL: the system property "appcheck.baseUrl" if set (e.g. a local
     * server), else Firebase's host.
     */
    public static String baseUrl()
    {
        return System.getProperty("appcheck.baseUrl", "https://firebaseappcheck.googleapis.com");
    }

    /**
     * Blocks on a heartbeat task and on network I/O, so it must run off the main thread. The
     * connection is always disconnected in the finally block, whether the call succeeds or throws.
     * Passing true for resetBackoff clears the backoff after a success.
     */
    public String postRequest(final URL url, final byte[] body, final u0_2 backoff, final boolean resetBackoff)
        throws FirebaseException, IOException, JSONException
    {
        final HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        String response;
        try
        {
            httpURLConnection.setDoOutput(true);
            // Fixed-length streaming requires that exactly body.length bytes are written, which
            // the single write below does.
            httpURLConnection.setFixedLengthStreamingMode(body.length);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // A null controller or a failed heartbeat lookup only drops the X-Firebase-Client
            // header; the request still goes out.
            final HeartBeatController heartbeatController = (HeartBeatController)((Provider)heartbeatProvider).get();
            String id = null;
            if (heartbeatController != null)
            {
                try
                {
                    id = Tasks.await(heartbeatController.getHeartBeatsHeader());
                }
                catch (final Exception ex)
                {
                    Log.w("b2.d", "Unable to get heartbeats!");
                }
            }
            if (id != null)
            {
                httpURLConnection.setRequestProperty("X-Firebase-Client", id);
            }
            httpURLConnection.setRequestProperty("X-Android-Package", ((Context)context).getPackageName());
            httpURLConnection.setRequestProperty("X-Android-Cert", this.getSigningCertHash());
            try (OutputStream outputStream = new BufferedOutputStream(httpURLConnection.getOutputStream(), body.length))
            {
                outputStream.write(body, 0, body.length);
            }
            final int responseCode = httpURLConnection.getResponseCode();
            // Only 2xx counts as success, and the body then comes from the input stream; any other
            // code is read from the error stream.
            final boolean success = responseCode >= 200 && responseCode < 300;
            final InputStream inputStream;
            if (success)
            {
                inputStream = httpURLConnection.getInputStream();
            }
            else
            {
                inputStream = httpURLConnection.getErrorStream();
            }
            final StringBuilder sb = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
            {
                while (true)
                {
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line, which still parses.
                    final String line = bufferedReader.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    sb.append(line);
                }
            }
            response = sb.toString();
            if (!success)
            {
                // backoff.a counts failures since the last reset and drives the delay below.
                backoff.a += 1L;
                if (responseCode != 400 && responseCode != 404)
                {
                    // Exponential backoff with jitter, capped at four hours.
                    final double jitter = Math.random() * 0.5 + 1.0;
                    // After the third failure a is 3 and the exponent falls in [3, 4.5), so the
                    // wait is between 8000 ms and about 22627 ms. The four-hour cap of 14400000 ms
                    // is reached once the exponent passes about 13.8.
                    final long delay = (long)(Math.pow(2.0, backoff.a * jitter) * 1000.0);
                    final long currentTimeMillis = System.currentTimeMillis();
                    backoff.b = Math.min(delay, 14400000L) + currentTimeMillis;
                }
                else
                {
                    // HTTP 400 and 404 block further attempts for a full day, 86400000 ms.
                    backoff.b = System.currentTimeMillis() + 86400000L;
                }
                // The body must be shaped like {"error": {"code": ..., "message": ...}}. The
                // nested object comes back as text and is parsed again. A non-JSON body throws
                // JSONException instead, but the backoff above is already recorded.
                final String error = new JSONObject(response).optString("error");
                final JSONObject errorJson = new JSONObject(error);
                final int code = errorJson.optInt("code");
                final String message = errorJson.optString("message");
                throw new FirebaseException("Error returned from API. code: " + code + " body: " + message);
            }
            if (resetBackoff)
            {
                backoff.a = 0L;
                backoff.b = -1L;
            }
        }
        finally
        {
            httpURLConnection.disconnect();
        }
        return response;
    }

    @Override
    public void h(final i0_2 result)
    {
        // Kind 1 applies a completed profile update to the cached user. Kind 2 continues a lookup.
        // Every other kind continues the kind 3 unlink flow.
        switch (this.kind)
        {
            case 1:
            {
                final p1_2 user = (p1_2)this.apiKey;
                final a2 response = (a2)result;
                final ProfileRequest request = (ProfileRequest)this.context;
                Checks.checkNotEmpty("EMAIL");
                final o1_2 deleteAttributes = (o1_2)request.deleteAttributes;
                // Each attribute follows one rule: listed in deleteAttributes means cleared;
                // otherwise the request value replaces the user's only when it is non-null. For
                // example, a null displayName with no delete entry leaves the old name in place.
                if (deleteAttributes.a.contains("EMAIL"))
                {
                    user.b = null;
                }
                else
                {
                    final String email = (String)request.email;
                    if (email != null)
                    {
                        user.b = email;
                    }
                }
                Checks.checkNotEmpty("DISPLAY_NAME");
                if (deleteAttributes.a.contains("DISPLAY_NAME"))
                {
                    user.d = null;
                }
                else
                {
                    final String displayName = (String)request.displayName;
                    if (displayName != null)
                    {
                        user.d = displayName;
                    }
                }
                Checks.checkNotEmpty("PHOTO_URL");
                if (deleteAttributes.a.contains("PHOTO_URL"))
                {
                    user.e = null;
                }
                else
                {
                    final String photoUrl = (String)request.photoUrl;
                    if (photoUrl != null)
                    {
                        user.e = photoUrl;
                    }
                }
                if (!TextUtils.isEmpty((CharSequence)request.password))
                {
                    final byte[] bytes = "redacted".getBytes();
                    String s;
                    if (bytes == null)
                    {
                        s = null;
                    }
                    else
                    {
                        s = Base64.encodeToString(bytes, 0);
                    }
                    Checks.checkNotEmpty(s);
                }
                Checks.checkNotEmpty("delete_passkey");
                if (deleteAttributes.a.contains("delete_passkey"))
                {
                    final g2_2 m = i1.b;
                    final p4_2 e = p4_2.e;
                    Checks.checkNotNull(e);
                    user.m = e;
                }
                // The user's provider list is replaced with a fresh o1_2 holding the response's
                // providers. A missing list becomes empty, so providers absent from the response
                // are dropped.
                final o1_2 providers = response.b;
                List list;
                if (providers == null)
                {
                    list = null;
                }
                else
                {
                    list = providers.a;
                }
                if (list == null)
                {
                    list = new ArrayList();
                }
                user.f = new o1_2();
                user.f.a.addAll(list);
                final b0_2 authImpl = (b0_2)this.applicationId;
                zzaia token = (zzaia)this.projectId;
                Checks.checkNotNull(token);
                final String idToken = response.c;
                final String refreshToken = response.d;
                // The stored token is swapped only when the response carries both a non-empty id
                // token and a non-empty refresh token. The new token reuses the old token's d
                // value.
                if (!TextUtils.isEmpty(idToken) && !TextUtils.isEmpty(refreshToken))
                {
                    final long longValue = response.e;
                    token = new zzaia(refreshToken, idToken, Long.valueOf(longValue), token.d);
                }
                authImpl.m(token, user);
                return;
            }
            case 2:
            {
                final v0_2 callback = (v0_2)this.context;
                // Only the first user of the lookup is used. A null or empty list reports "No
                // users" to the callback instead.
                final List users = ((com.google.android.gms.internal.firebase_auth_api.n1_2)result).a.a;
                if (users != null && !users.isEmpty())
                {
                    final i9_2 details = (i9_2)this.heartbeatProvider;
                    final b0_2 authImpl = (b0_2)this.apiKey;
                    final zzaia token = (zzaia)this.applicationId;
                    final p1_2 userInfo = (p1_2)users.get(0);
                    i9_2.v((ProfileRequest)this.projectId, authImpl, callback, userInfo, token, details);
                }
                else
                {
                    callback.zza_3("No users");
                }
                return;
            }
            default:
            {
                final com.google.android.gms.internal.firebase_auth_api.i_2 callback = (com.google.android.gms.internal.firebase_auth_api.i_2)this.context;
                final List users = ((com.google.android.gms.internal.firebase_auth_api.n1_2)result).a.a;
                if (users != null && !users.isEmpty())
                {
                    final p1_2 userInfo = (p1_2)users.get(0);
                    // Builds a follow-up request carrying the stored token's id and the provider
                    // to unlink. Both must be non-empty, or checkNotEmpty rejects them before
                    // i9_2.v runs.
                    final ProfileRequest request = new ProfileRequest(6);
                    final String idToken = ((zzaia)this.apiKey).b;
                    Checks.checkNotEmpty(idToken);
                    request.idToken = idToken;
                    final String provider = (String)this.applicationId;
                    Checks.checkNotEmpty(provider);
                    ((o1_2)request.deleteProviders).a.add(provider);
                    final i9_2 details = ((com.google.android.gms.internal.firebase_auth_api.i_2)this.heartbeatProvider).d;
                    i9_2.v(request, (b0_2)this.projectId, callback, userInfo, (zzaia)this.apiKey, details);
                }
                else
                {
                    callback.zza_3("No users.");
                }
                return;
            }
        }
    }

    /**
     * Passes the five fields, cast to QualifiedType, to the auth registrar's component factory, so
     * this instance must have been built through the generic constructor with QualifiedType
     * values.
     */
    @Override
    public Object buildComponent(final ComponentContainer componentContainer)
    {
        return FirebaseAuthRegistrar._lambda$getComponents$0((QualifiedType) this.context, (QualifiedType) this.apiKey, (QualifiedType) this.applicationId, (QualifiedType) this.projectId, (QualifiedType) this.heartbeatProvider, componentContainer);
    }

    /**
     * Resolves each lazy supplier at call time and builds a new AssetPackManager on every call.
     * context must be a CallbackAdapter whose payload is a ContextHolder.
     */
    @Override
    public Object supply()
    {
        final Context packContext = ((ContextHolder)((CallbackAdapter)this.context).payload).context;
        final Object fileStore = ((LazySupplier)this.apiKey).supply();
        final Object service = ((LazySupplier)this.applicationId).supply();
        final Object registry = ((LazySupplier)this.projectId).supply();
        final Object statusHolder = ((LazySupplier)this.heartbeatProvider).supply();
        return new AssetPackManager(packContext, (FileStore)fileStore, (AssetPackService)service, (ExtractionRegistry)registry, (PackStatusHolder)statusHolder);
    }

    @Override
    public String toString()
    {
        switch (this.kind)
        {
            default:
            {
                return super.toString();
            }
            case 15:
            {
                // Prints the five fields in the order the generic constructor takes them, so that
                // constructor's arguments must follow the labels shown.
                return "RemoteEvent{snapshotVersion=" + this.context + ", targetChanges=" + this.apiKey + ", targetMismatches=" + this.applicationId + ", documentUpdates=" + this.projectId + ", resolvedLimboDocuments=" + this.heartbeatProvider + '}';
            }
        }
    }

    @Override
    public Object get() {
        // Each call resolves its providers again and returns a new object. Kind 0 builds a
        // RemoteScheduler, kind 9 a SettingsStore and every other kind a Store, so an unexpected
        // kind falls through to the Store branch.
        switch (this.kind) {
            case 0:
            {
                final Executor executor = (Executor) ((InstanceProvider) this.context).get();
                final EventStore eventStore = (EventStore) ((InstanceProvider) this.apiKey).get();
                // The ConfigSource is stored directly by the kind 0 constructor rather than behind
                // a provider, which is why it is not unwrapped with get() like the others.
                final ConfigSource configSource = (ConfigSource) this.heartbeatProvider;
                final RetryPolicy retry = (RetryPolicy) ((InstanceProvider) this.applicationId).get();
                final RetryPolicy fallback = (RetryPolicy) ((InstanceProvider) this.projectId).get();
                return new RemoteScheduler(executor, eventStore, configSource, retry, fallback);
            }
            case 9:
            {
                final FirebaseApp firebaseApp = (FirebaseApp) ((MultiHandler) this.context).value;
                final FirebaseInstallationsApi firebaseInstallationsApi = (FirebaseInstallationsApi) ((LazyValue) this.apiKey).get();
                final Sink sink = (Sink) ((LazyValue) this.applicationId).get();
                final SettingsCache settingsCache = (SettingsCache) ((LazyValue) this.projectId).get();
                final ExecutionContext executionContext = (ExecutionContext) ((LazyValue) this.heartbeatProvider).get();
                return new SettingsStore(firebaseApp, firebaseInstallationsApi, sink, settingsCache, executionContext);
            }
            default: {
                final SettingsProvider settingsProvider = (SettingsProvider) ((LazyValue) this.context).get();
                final FirebaseInstallationsApi firebaseInstallationsApi = (FirebaseInstallationsApi) ((LazyValue) this.apiKey).get();
                final SettingsReader settingsReader = (SettingsReader) ((LazyValue) this.applicationId).get();
                final Registry registry = (Registry) ((LazyValue) this.projectId).get();
                final Cache cache = (Cache) ((LazyValue) this.heartbeatProvider).get();
                return new Store(settingsProvider, firebaseInstallationsApi, settingsReader, registry, cache);
            }
        }
    }
}
