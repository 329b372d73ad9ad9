/*
 * Drives ExtractorSessionStore, PackTransferTask and ChunkDownloadTask through TaskRunnable kinds
 * 2, 4, 6 and 7, and checks the session records and the files left on disk.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.worker.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class ExtractorSessionStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sessionUpdateStartsExtractionOnlyWhenItChanges() {
        ExtractorSessionStore store = new ExtractorSessionStore(null, null, null, null);
        AtomicInteger extractions = new AtomicInteger();
        AssetPackManager manager = new AssetPackManager(RuntimeEnvironment.getApplication(), null, null,
                new ExtractionRegistry(Runnable::run, extractions::incrementAndGet), new PackStatusHolder(store));
        Bundle update = new Bundle();
        update.putInt("session_id", 7);
        update.putInt("status", 2);

        new TaskRunnable(2, manager, update, false).run();
        // The same update sent twice starts extraction only once, because the second update does
        // not change the session.
        new TaskRunnable(2, manager, update, false).run();
        assertEquals(1, extractions.get());
        assertEquals(2, store.getSession(7).status);

        // Kind 4 removes the session. Reading it afterwards throws an ArchiveException that
        // carries session id 7.
        new TaskRunnable(4, store, store.getSession(7), false).run();
        ArchiveException missing = assertThrows(ArchiveException.class, () -> store.getSession(7));
        assertEquals(7, missing.sessionId);
    }

    @Test
    public void packTransferAndChunkDownloadMoveSessionFilesIntoThePack() {
        FileStore store = new FileStore(tmp.getRoot(), new AppVersion(RuntimeEnvironment.getApplication()));
        long app = store.appVersion.getVersionCode();
        // Session files start in _tmp/<session id>/assets and are moved to <pack>/<version
        // code>/<pack version>/assets.
        new File(tmp.getRoot(), "_tmp/7/assets").mkdirs();
        new File(tmp.getRoot(), "_tmp/8/assets").mkdirs();

        new TaskRunnable(6, new PackTransferTask(store, null, null, null, null, null), new PackRequest(7, 3, "p"), false).run();
        new TaskRunnable(7, new ChunkDownloadTask(store), new ChunkRequest(8, 4, "q"), false).run();

        assertTrue(new File(tmp.getRoot(), "p/" + app + "/3/assets").isDirectory());
        assertTrue(new File(tmp.getRoot(), "q/" + app + "/4/assets").isDirectory());
        // Pack "p" is listed as installed at pack version 3.
        assertEquals(3L, (long) store.installedPacks().get("p"));
    }
}
