package app.worker;

import java.io.Closeable;
import java.io.IOException;

/**
 * An archive stored as slices; closing releases what it holds, which by default is nothing.
 */
public class BaseSliceArchive implements Closeable {
    @Override
    public void close() throws IOException {
    }
}
