package app.oblanex;

/** Downloads one chunk of a pack into the file store. */
public final class ChunkDownloadTask {
    public final FileStore fileStore;

    public ChunkDownloadTask(FileStore fileStore) {
        this.fileStore = fileStore;
    }
}
