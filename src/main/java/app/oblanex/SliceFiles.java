package app.oblanex;

import java.io.File;
import java.util.ArrayList;

/**
 * The slices of an archive: files "name.0", "name.1" ... in a directory, up to the first gap.
 */
public final class SliceFiles {
    private SliceFiles() {
    }

    public static ArrayList<File> list(File dir, File archive) {
        ArrayList<File> slices = new ArrayList<>();
        for (int i = 0; ; i++) {
            File slice = new File(dir, archive.getName() + "." + i);
            if (!slice.isFile()) {
                return slices;
            }
            slices.add(slice);
        }
    }
}
