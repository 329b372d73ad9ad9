/*
 * CallbackAdapter kind 4 around a Uri turns a successful token task into the same Uri with its
 * fragment replaced by "fac=" plus the token, keeping the query. A failed task gives back the
 * original Uri unchanged.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.appcheck.AppCheckToken;

import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCheckFragmentTest {
    @Test
    public void theTokenReplacesTheFragmentUnlessTheTaskFailed() throws Exception {
        Uri uri = Uri.parse("https://example.test/recaptcha?x=1#old");
        Uri withToken = (Uri) new CallbackAdapter(uri, 4).then(Tasks.forResult(new AppCheckToken("tok", null)));
        assertEquals("fac=tok", withToken.getFragment());
        assertEquals("x=1", withToken.getQuery());
        assertEquals(uri, new CallbackAdapter(uri, 4).then(Tasks.forException(new Exception("offline"))));
    }
}
