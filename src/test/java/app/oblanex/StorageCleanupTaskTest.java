/*
 * Runs StorageCleanupTask against a FileStore rooted in a JUnit temporary folder, where each pack
 * directory holds version-code directories with numbered subdirectories. setUp builds the store
 * and reads the running app's version code into app, and both tests name their version directories
 * as that code plus an offset. One test drives a sync through AssetPackService with an inline
 * provider and executor. The other runs the cleanup with no provider and checks which version,
 * subdirectory and _tmp entries survive.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageCleanupTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileStore store;
    /**
     * Version code of the running app, read once in setUp; directories are named from it so the
     * layout stays relative to whatever code the test app reports.
     */
    private long app;

    @Before
    public void setUp() {
        store = new FileStore(tmp.getRoot(), new AppVersion(RuntimeEnvironment.getApplication()));
        app = store.appVersion.getVersionCode();
    }

    private File dir(String path) {
        File dir = new File(tmp.getRoot(), path);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void syncKeepsOnlyThePacksTheServiceListsAsActive() {
        dir("kept/" + app + "/1");
        dir("dropped/" + app + "/1");
        // The provider reports a single active pack: "kept" when the installed map it is given has
        // that key, otherwise "none". So only kept should outlive the sync.
        PackProvider provider = installed -> Tasks.forResult(Arrays.asList(installed.containsKey("kept") ? "kept" : "none"));
        // An inline executor makes the sync finish inside run(), so the assertions below need no
        // waiting.
        AssetPackService service = new AssetPackService(store, () -> provider, () -> (Executor) Runnable::run);

        new StorageCleanupTask(service, 0).run();

        assertTrue(new File(tmp.getRoot(), "kept").exists());
        assertFalse(new File(tmp.getRoot(), "dropped").exists());
    }

    @Test
    public void cleanupDeletesStaleVersionsMarksOutdatedNewestAndAgesOutTmp() throws Exception {
        long now = System.currentTimeMillis();
        File expired = new File(dir("old/" + (app + 5)), "stale.tmp");
        expired.createNewFile();
        expired.setLastModified(now - TimeUnit.DAYS.toMillis(15));
        dir("old/" + (app + 3) + "/1");
        dir("old/" + (app + 3) + "/2");
        dir("old/" + (app + 1));
        File fresh = new File(dir("fresh/" + (app + 9)), "stale.tmp");
        fresh.createNewFile();
        dir("_tmp/aged").setLastModified(now - TimeUnit.DAYS.toMillis(29));
        dir("_tmp/young");

        new StorageCleanupTask(new AssetPackService(store, null, null), 1).run();

        // Of old's versions app+1, app+3 and app+5, only app+3 is expected to remain. It ends up
        // holding subdirectory 2 and the stale.tmp file that was created under app+5, while
        // subdirectory 1 is gone.
        assertEquals(Arrays.asList("" + (app + 3)), Arrays.asList(new File(tmp.getRoot(), "old").list()));
        assertTrue(new File(tmp.getRoot(), "old/" + (app + 3) + "/stale.tmp").exists());
        assertEquals(Arrays.asList("2", "stale.tmp"), sorted(new File(tmp.getRoot(), "old/" + (app + 3)).list()));
        assertTrue(new File(tmp.getRoot(), "fresh/" + (app + 9)).exists());
        // _tmp entries go by modification time: the directory dated 29 days back is expected to be
        // deleted and the new one kept.
        assertFalse(new File(tmp.getRoot(), "_tmp/aged").exists());
        assertTrue(new File(tmp.getRoot(), "_tmp/young").exists());
    }

    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
