/*
 * AssetPackException builds its status text as "Asset Pack Download Error(code): ", followed by a
 * description and a reference to that code's documentation entry for a known code such as -6.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetPackExceptionTest {
    @Test
    public void statusTextHoldsCodeDescriptionAndLink() {
        AssetPackException e = new AssetPackException(-6);
        assertEquals(-6, e.getErrorCode());
        String text = e.getStatus().getStatusMessage();
        assertTrue(text, text.startsWith("Asset Pack Download Error(-6): Network error."));
        assertTrue(text, text.endsWith("AssetPackErrorCode.html#NETWORK_ERROR)"));
        // An unknown code such as -99 gets only the prefix, with nothing after it.
        assertEquals("Asset Pack Download Error(-99): ", new AssetPackException(-99).getStatus().getStatusMessage());
        // Code 0 is rejected at construction.
        assertThrows(IllegalStateException.class, () -> new AssetPackException(0));
    }
}
