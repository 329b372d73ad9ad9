/*
 * Accepts only file names that start with the prefix plus a hyphen and end in ".apk"; a null
 * prefix matches the text "null-".
 */
package app.oblanex;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFileFilter implements FilenameFilter {
    public final String prefix;

    public ApkFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith(String.valueOf(prefix).concat("-"))
                && name.endsWith(".apk");
    }
}
