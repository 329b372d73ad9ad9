/*
 * Checks that VirtualSliceArchive reads numbered slice files sharing one name as a single archive,
 * and that a name with no slices is rejected.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualSliceArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void slicesReadAsOneArchive() throws Exception {
        File dir = tmp.getRoot();
        Files.write(new File(dir, "pack.zip.0").toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "pack.zip.1").toPath(), "abcde".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "pack.zip.3").toPath(), "skipped".getBytes(StandardCharsets.US_ASCII));
        VirtualSliceArchive archive = new VirtualSliceArchive(dir, new File("pack.zip"));

        // 15 is the 10 bytes of slice 0 plus the 5 of slice 1; pack.zip.3 does not count, since
        // there is no pack.zip.2.
        assertEquals(15, archive.totalLength());
        // Offset 12 falls in the slice whose start key in fileOffsets is 10, so the stream opened
        // there reads byte 2 of "abcde", which is 'c'.
        try (FileInputStream in = archive.openStreamAt(12, (Long) archive.fileOffsets.floorKey(12L))) {
            assertEquals('c', in.read());
        }
        // No other.zip slices exist in the directory, so construction throws.
        assertThrows(ArchiveException.class, () -> new VirtualSliceArchive(dir, new File("other.zip")));
    }
}
