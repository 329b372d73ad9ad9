/*
 * AssetPackStates.fromBundle reads "pack_names", the overall byte total, and per-pack values under
 * "key:pack" names, then checks each pack against the pack files on disk.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.bs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetPackStatesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fromBundleReadsEachPackAndCorrectsItWithLocalFiles() throws Exception {
        FileStore store = new FileStore(tmp.getRoot(), new AppVersion(RuntimeEnvironment.getApplication()));
        // A directory at pack/versionCode/3 makes "local" count as present locally at pack version
        // 3.
        File local = new File(tmp.getRoot(), "local/" + store.appVersion.getVersionCode() + "/3");
        local.mkdirs();
        PackStorage storage = new PackStorage(store);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pack_names", new ArrayList<>(Arrays.asList("local", "gone", "queued")));
        bundle.putLong("total_bytes_to_download", 300);
        bundle.putInt("status:local", 2);
        bundle.putInt("status:gone", 4);
        bundle.putInt("status:queued", 1);
        bundle.putLong("total_bytes_to_download:local", 100);

        // For "local", a reported status of 2 becomes 4 because its files exist. For "gone", a
        // reported 4 becomes 8. For "queued", 1 is kept.
        AssetPackStates states = AssetPackStates.fromBundle(bundle, storage, null, new CallbackAdapter(new StorageHolder(storage), 0));

        assertEquals(300, states.totalBytes);
        // Keys missing from the Bundle, such as bytes downloaded, read as 0.
        assertEquals(new bs("local", 4, 0, 0, 100), states.packStates.get("local"));
        assertEquals(8, ((bs) states.packStates.get("gone")).status);
        assertEquals(1, ((bs) states.packStates.get("queued")).status);
        // The location points at the canonical pack directory and its "assets" subdirectory.
        assertEquals(new AssetPackLocation(0, local.getCanonicalPath(), new File(local, "assets").getCanonicalPath()), storage.findPack("local"));
    }
}
