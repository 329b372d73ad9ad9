// Stand-in for an obfuscated Cronet upload-data interface (not served): b() opens the data as a
// FileChannel.
package org.chromium.net;

import java.io.IOException;
import java.nio.channels.FileChannel;

public interface c_2 {
    FileChannel b() throws IOException;
}
