/*
 * Presents an ordered list of slice files as one continuous archive. The constructor records the
 * starting byte offset of each file in a sorted map. totalLength and openStreamAt use those
 * offsets to locate bytes. No file handle is kept between calls, so close has nothing to release.
 */
package app.oblanex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import app.worker.BaseSliceArchive;

public final class VirtualSliceArchive extends BaseSliceArchive {
    /**
     * Maps each file's starting offset to the file. For files of 100, 50 and 30 bytes the keys are
     * 0, 100 and 150.
     */
    public final TreeMap fileOffsets;

    public VirtualSliceArchive(File directory, File archiveFile) throws IOException {
        this.fileOffsets = new TreeMap();
        ArrayList<File> fileList = SliceFiles.list(directory, archiveFile);
        // An empty slice list is rejected here, which keeps lastEntry() in totalLength from
        // returning null.
        if (fileList.isEmpty()) {
            throw new ArchiveException(String.format("Virtualized slice archive empty for %s, %s", directory, archiveFile));
        } else {
            long totalFileSize = 0L;
            for(File file : fileList) {
                this.fileOffsets.put(totalFileSize, file);
                totalFileSize += file.length();
            }
        }
    }

    public final long totalLength() {
        Map.Entry<Long, File> lastEntry = this.fileOffsets.lastEntry();
        // Start of the last file plus its length. With the example sizes above this is 150 + 30 =
        // 180.
        return lastEntry.getKey() + lastEntry.getValue().length();
    }

    /**
     * key must be the start offset of the file that contains offset, usually the floor key. For
     * offset 120 and key 100 the stream skips 20 bytes. The caller owns the returned stream and
     * must close it.
     */
    public final FileInputStream openStreamAt(long offset, Long key) throws IOException {
        FileInputStream fileInputStream = new FileInputStream((File)this.fileOffsets.get(key));
        // A short skip means the file is shorter than expected, so it is treated as corruption
        // instead of reading from the wrong place.
        if (fileInputStream.skip(offset - key) != offset - key) {
            throw new ArchiveException("Virtualized slice archive corrupt, could not skip in file with key " + key);
        } else {
            return fileInputStream;
        }
    }

    @Override
    public final void close() {
    }
}
