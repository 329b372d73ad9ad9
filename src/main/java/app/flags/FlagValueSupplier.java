/*
 * Bundles several unrelated callbacks into one class whose int kind decides behaviour. As a value
 * supplier, kinds 0 to 16 each read a specific measurement flag, and any other kind reads one
 * further flag. As a component factory, kinds 22 and 23 build asset pack objects and every other
 * kind builds a fresh single-thread executor. The remaining methods ignore kind: they rethrow
 * failures, log asset pack sync failures, choose between remote and local module versions, and
 * build buffers with clamped sizes.
 */
package app.flags;

import android.content.Context;

import app.oblanex.AssetPackComponent;
import app.oblanex.AssetPackController;
import app.oblanex.AssetPackService;
import app.oblanex.AssetPackThreadFactory;

import com.google.android.gms.internal.ads.j0_2;
import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.internal.measurement.b3_2;
import com.google.android.gms.internal.measurement.c3_2;
import com.google.android.gms.internal.measurement.c4_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.d4_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.j4_2;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.gms.internal.measurement.o3_2;
import com.google.android.gms.internal.measurement.p3_2;
import com.google.android.gms.internal.measurement.q3_2;
import com.google.android.gms.internal.measurement.r4_2;
import com.google.android.gms.internal.measurement.s4_2;
import com.google.android.gms.internal.measurement.t3_2;
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FlagValueSupplier implements ValueSupplier, errors.ErrorHandler, factory.ComponentFactory, OnFailureListener, modules.ModuleSelector {

    /**
     * Shared instances for kinds 0 to 17, all of which getValue handles. None carries kind 22 or
     * 23, so create's asset pack branches need separately built instances.
     */
    public static final FlagValueSupplier attributionMaxTriggerUris = new FlagValueSupplier(0);
    public static final FlagValueSupplier bundleForBackgroundedApps = new FlagValueSupplier(1);
    public static final FlagValueSupplier attributionNotifyAppDelay = new FlagValueSupplier(2);
    public static final FlagValueSupplier configRefreshInterval = new FlagValueSupplier(3);
    public static final FlagValueSupplier featureFlagFour = new FlagValueSupplier(4);
    public static final FlagValueSupplier featureFlagFive = new FlagValueSupplier(5);
    public static final FlagValueSupplier featureFlagSix = new FlagValueSupplier(6);
    public static final FlagValueSupplier attributionCountFlag = new FlagValueSupplier(7);
    public static final FlagValueSupplier featureFlagEight = new FlagValueSupplier(8);
    public static final FlagValueSupplier maxEventsPerBundle = new FlagValueSupplier(9);
    public static final FlagValueSupplier attributionServiceFlag = new FlagValueSupplier(10);
    public static final FlagValueSupplier attributionUuidFlag = new FlagValueSupplier(11);
    public static final FlagValueSupplier attributionMaxUrisFlag = new FlagValueSupplier(12);
    public static final FlagValueSupplier attributionHighPriorityFlag = new FlagValueSupplier(13);
    public static final FlagValueSupplier featureFlagFourteen = new FlagValueSupplier(14);
    public static final FlagValueSupplier adIdCacheTime = new FlagValueSupplier(15);
    public static final FlagValueSupplier featureFlagSixteen = new FlagValueSupplier(16);
    public static final FlagValueSupplier featureFlagDefault = new FlagValueSupplier(17);

    /**
     * Fixed at construction and used as the switch key by create and getValue; the other methods
     * do not read it.
     */
    public final int kind;

    public FlagValueSupplier(int kind) {
        this.kind = kind;
    }

    /**
     * Clamps the requested size to between 4096 and 1048576 before building the buffer: 100
     * becomes 4096, 2,000,000 becomes 1048576, and 65536 passes unchanged.
     */
    public static buffer.BoundedBuffer createBoundedBuffer(int bufferSize) {
        int clamped = Math.min(1048576, Math.max(4096, bufferSize));
        return new buffer.BoundedBuffer(new memory.BufferAllocator(), clamped);
    }

    @Override
    public Object create() {
        switch (kind) {
            case 22:
                return new AssetPackComponent();
            case 23:
                return new AssetPackController();
            default:
                {
                    // Any kind other than 22 or 23 lands here, and each call builds a separate new
                    // executor rather than reusing one.
                    ExecutorService executor = Executors.newSingleThreadExecutor(new AssetPackThreadFactory(0));
                    provision.ProvisionChecks.checkProvided(executor);
                    return executor;
                }
        }
    }

    @Override
    public Object rethrow(errors.FailureException exception) {
        // Rethrows whatever sneakyThrow returns, so the method never returns normally; its Object
        // return type only satisfies the interface.
        try {
            throw exception;
        } catch (Throwable thrown) {
            throw app.async.FirestoreErrors.sneakyThrow(thrown);
        }
    }

    @Override
    public j0_2 loadModule(Context context, String moduleId, modules.ModuleVersions loader) {
        j0_2 result = new j0_2();
        int remote = loader.getRemoteVersion(context, moduleId, true);
        result.b = remote;
        if (remote != 0) {
            result.c = 1;
            return result;
        }
        int local = loader.getLocalVersion(context, moduleId);
        result.a = local;
        if (local != 0) {
            result.c = -1;
        }
        return result;
    }

    @Override
    public void onFailure(Exception exception) {
        // The exception is formatted with %s, so its toString, class name plus message, ends up in
        // the logged line.
        AssetPackService.logger.error(String.format("Could not sync active asset packs. %s", exception));
    }

    @Override
    public Object getValue() {
        switch (this.kind) {
            case 0:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    // The long is narrowed with a plain cast, so a stored value outside int range
                    // would wrap instead of failing.
                    return (int) ((Long) b3_2.a.f(25, 0L,
                            "measurement.rb.attribution.max_trigger_uris_queried_at_once").get()).longValue();
                }
            case 1:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    return (Boolean) b3_2.a.b(2,
                            "measurement.config.bundle_for_all_apps_on_backgrounded", true).get();
                }
            case 2:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    // Same narrowing as kind 0; the key names a delay in milliseconds, and 3000 is
                    // the default passed with it.
                    return (int) ((Long) b3_2.a.f(30, 3000L,
                            "measurement.rb.attribution.notify_app_delay_millis").get()).longValue();
                }
            case 3:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    // Kept as a Long rather than narrowed, so the full 64-bit range survives.
                    return (Long) b3_2.a.f(11, 3600000L, "45769094").get();
                }
            case 4:
                {
                    List registered = FlagRegistry.flags;
                    // Kinds 4 to 8 and 14 first cast a held object to its holder type; a held
                    // object of another type throws ClassCastException before any flag is read.
                    q3_2 holder = (q3_2) p3_2.b.a.a;
                    return (Boolean) q3_2.b.get();
                }
            case 5:
                {
                    List registered = FlagRegistry.flags;
                    q3_2 holder = (q3_2) p3_2.b.a.a;
                    return (Boolean) q3_2.c.get();
                }
            case 6:
                {
                    List registered = FlagRegistry.flags;
                    s4_2 holder = (s4_2) r4_2.b.a.a;
                    return (Boolean) s4_2.a.get();
                }
            case 7:
                {
                    List registered = FlagRegistry.flags;
                    d3_2 holder = (d3_2) c3_2.b.a.a;
                    return (int) ((Long) d3_2.a.get()).longValue();
                }
            case 8:
                {
                    List registered = FlagRegistry.flags;
                    o3_2 holder = (o3_2) n3_2.b.a.a;
                    return (Boolean) o3_2.b.get();
                }
            case 9:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    return (int) ((Long) b3_2.a.f(70, 1000L,
                            "measurement.upload.max_events_per_bundle").get()).longValue();
                }
            case 10:
                {
                    List registered = FlagRegistry.flags;
                    c4_2.b.get();
                    // Kinds 10 to 13 read through c4_2 and d4_2 instead of a3_2 and b3_2, each
                    // passing true as the default.
                    return (Boolean) d4_2.a.b(6,
                            "measurement.rb.attribution.service", true).get();
                }
            case 11:
                {
                    List registered = FlagRegistry.flags;
                    c4_2.b.get();
                    return (Boolean) d4_2.a.b(8,
                            "measurement.rb.attribution.uuid_generation", true).get();
                }
            case 12:
                {
                    List registered = FlagRegistry.flags;
                    c4_2.b.get();
                    return (Boolean) d4_2.a.b(4,
                            "measurement.rb.attribution.service.enable_max_trigger_uris_queried_at_once", true).get();
                }
            case 13:
                {
                    List registered = FlagRegistry.flags;
                    c4_2.b.get();
                    return (Boolean) d4_2.a.b(2,
                            "measurement.rb.attribution.service.trigger_uris_high_priority", true).get();
                }
            case 14:
                {
                    List registered = FlagRegistry.flags;
                    h4_2 holder = (h4_2) g4_2.b.a.a;
                    return (Boolean) h4_2.a.get();
                }
            case 15:
                {
                    List registered = FlagRegistry.flags;
                    a3_2.b.get();
                    // Kind 15 also keeps the Long; 10000 is the default passed with the ad id
                    // cache key.
                    return (Long) b3_2.a.f(0, 10000L,
                            "measurement.ad_id_cache_time").get();
                }
            case 16:
                {
                    u3_2 holder = (u3_2) t3_2.b.a.a;
                    // Kinds 16 and above unbox the flag and wrap it in a new Boolean, so callers
                    // get a fresh instance rather than the one the flag holds.
                    boolean booleanValue = (Boolean) u3_2.b.get();
                    return new Boolean(booleanValue);
                }
            default:
                {
                    j4_2 holder = (j4_2) i4_2.b.a.a;
                    boolean booleanValue = (Boolean) j4_2.a.get();
                    return new Boolean(booleanValue);
                }
        }
    }
}
