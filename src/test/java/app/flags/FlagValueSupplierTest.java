/*
 * Checks FlagValueSupplier's static flags (defaults and store overrides), the order in which
 * loadModule asks for versions, what create() builds for each kind, failure logging, and the
 * clamping done by createBoundedBuffer.
 */
package app.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.oblanex.AssetPackComponent;
import app.oblanex.AssetPackController;

import com.google.android.gms.internal.ads.j0_2;
import com.google.android.gms.internal.measurement.b3_2;

import java.util.concurrent.ExecutorService;

import modules.ModuleVersions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlagValueSupplierTest {
    /**
     * b3_2.store is static, so an override put in one test would leak into the next without this
     * cleanup.
     */
    @After
    public void clearStore() {
        b3_2.store.clear();
    }

    /**
     * The fake fails the test if the local version is asked for after a non-zero remote version,
     * which enforces remote-first lookup.
     */
    private static ModuleVersions versions(int remote, int local) {
        return new ModuleVersions() {
            @Override
            public int getRemoteVersion(Context context, String moduleId, boolean forceStaging) {
                return remote;
            }

            @Override
            public int getLocalVersion(Context context, String moduleId) {
                if (remote != 0) {
                    throw new AssertionError("local version asked after a remote one");
                }
                return local;
            }
        };
    }

    @Test
    public void flagReadsGiveStoreValueOrDefault() {
        assertEquals(1000, FlagValueSupplier.maxEventsPerBundle.getValue());
        // After the key is added, the Long 20 is read back as the int 20 in place of the default
        // 1000.
        b3_2.store.put("measurement.upload.max_events_per_bundle", 20L);
        assertEquals(20, FlagValueSupplier.maxEventsPerBundle.getValue());
        assertEquals(3600000L, FlagValueSupplier.configRefreshInterval.getValue());
        assertEquals(Boolean.TRUE, FlagValueSupplier.attributionServiceFlag.getValue());
        assertEquals(0, FlagValueSupplier.attributionCountFlag.getValue());
        assertEquals(Boolean.FALSE, FlagValueSupplier.featureFlagDefault.getValue());
    }

    @Test
    public void loadModuleAsksRemoteFirstThenLocal() {
        // A remote version of 7 is used and the local one is never asked for. With remote 0 the
        // local 3 is used, and the result's c field differs (1 versus -1).
        j0_2 remote = new FlagValueSupplier(0).loadModule(null, "module", versions(7, 3));
        assertEquals(7, remote.b);
        assertEquals(1, remote.c);
        j0_2 local = new FlagValueSupplier(0).loadModule(null, "module", versions(0, 3));
        assertEquals(3, local.a);
        assertEquals(-1, local.c);
    }

    @Test
    public void createOnFailureAndBufferSize() {
        // Kinds 22 and 23 build asset-pack objects. Kind 0 builds an executor, which is shut down
        // so that no thread outlives the test.
        assertTrue(new FlagValueSupplier(22).create() instanceof AssetPackComponent);
        assertTrue(new FlagValueSupplier(23).create() instanceof AssetPackController);
        ((ExecutorService) new FlagValueSupplier(0).create()).shutdown();

        ShadowLog.clear();
        // A failed sync is logged rather than thrown.
        new FlagValueSupplier(24).onFailure(new Exception("offline"));
        assertTrue(ShadowLog.getLogs().get(0).msg.startsWith("Could not sync active asset packs."));

        // The size is clamped to between 4096 and 1048576: 100 becomes 4096, 65536 stays 65536,
        // and 2,000,000 becomes 1048576.
        assertEquals(4096, FlagValueSupplier.createBoundedBuffer(100).bytes.length);
        assertEquals(65536, FlagValueSupplier.createBoundedBuffer(65536).bytes.length);
        assertEquals(1048576, FlagValueSupplier.createBoundedBuffer(2_000_000).bytes.length);
    }
}
