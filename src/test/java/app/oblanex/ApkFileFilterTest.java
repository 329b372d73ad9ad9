/*
 * ApkFileFilter accepts a name only if it is the prefix, a dash, any text, then ".apk". In the
 * tests, "base.apk" lacks the dash, "basex-en.apk" has letters before the dash, and ".zip" fails
 * the suffix.
 */
package app.oblanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkFileFilterTest {
    @Test
    public void acceptsOnlyPrefixDashApk() {
        ApkFileFilter filter = new ApkFileFilter("base");
        assertTrue(filter.accept(null, "base-en.apk"));
        assertFalse(filter.accept(null, "base.apk"));
        assertFalse(filter.accept(null, "basex-en.apk"));
        assertFalse(filter.accept(null, "base-en.zip"));
    }
}
