/*
 * Tests FunctionDispatcher and LongArgFunction, each of which chooses its function by the integer
 * given to its constructor. The first test drives daily usage pruning on a v.b_2 preferences map,
 * including the stored count and time keys. The rest check corruption fallbacks, expression
 * builders and the kinds that hand their argument straight back.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.firestore.model.FieldPath;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionDispatcherTest {
    @Test
    public void dailyUsageKeepsTodayOnlyAndStoresTheCount() {
        // Dates are compared as strings from UsageCounter.dateString, so today's entry must use
        // that exact format.
        String today = UsageCounter.dateString(System.currentTimeMillis());
        v.b_2 prefs = new v.b_2();
        v.e_2 current = new v.e_2("sdk-a");
        v.e_2 stale = new v.e_2("sdk-b");
        v.e_2 other = new v.e_2("note");
        // current holds today and an old date, stale holds only an old date, and other holds a
        // plain string rather than a date set.
        prefs.c(current, new HashSet(Arrays.asList(today, "2000-01-01")));
        prefs.c(stale, new HashSet(Arrays.asList("2000-01-01")));
        prefs.c(other, "kept");
        // Kind 0 drops every date except today and removes keys left empty. It leaves non-set
        // values alone, stores the number of remaining sets (1 here) under the count key, and
        // returns null.
        assertNull(new FunctionDispatcher(0).invoke(prefs));
        assertEquals(Collections.singleton(today), prefs.a.get(current));
        assertFalse(prefs.a.containsKey(stale));
        assertEquals("kept", prefs.a.get(other));
        assertEquals(1L, prefs.a.get(UsageCounter.countKey));
        // Once no set holds today, the count key is removed instead of being set to 0.
        prefs.c(current, new HashSet(Arrays.asList("2000-01-01")));
        new FunctionDispatcher(0).invoke(prefs);
        assertFalse(prefs.a.containsKey(UsageCounter.countKey));
        // LongArgFunction kind 0 writes its long under the time key.
        new LongArgFunction(1234L, 0).invoke(prefs);
        assertEquals(1234L, prefs.a.get(UsageCounter.timeKey));
    }

    @Test
    public void corruptionHandlersGiveAFreshValue() {
        r.c_2 corruption = new r.c_2("bad file");
        // Both corruption kinds ignore the error and give a fresh value: kind 12 gives a fixed
        // instance and kind 10 an empty map.
        assertSame(r6.h_2.b, new FunctionDispatcher(12).invoke(corruption));
        assertEquals(Collections.emptyMap(), new FunctionDispatcher(10).invoke(corruption));
    }

    @Test
    public void expressionFunctions() {
        assertEquals(Boolean.TRUE, new FunctionDispatcher(13).invoke(null));
        FieldPath name = new FieldPath(Arrays.asList("user", "name"));
        // Kind 14 joins the dotted field path directly to asc or desc, with no separator.
        assertEquals("user.nameasc", new FunctionDispatcher(14).invoke(new w5.p_2(name, w5.o_2.ASCENDING)));
        assertEquals("user.namedesc", new FunctionDispatcher(14).invoke(new w5.p_2(name, w5.o_2.DESCENDING)));
        List args = Arrays.asList("x");
        // Kind 15 wraps the argument list, the same object rather than a copy, with tag 4.
        x5.d_2 tagged = (x5.d_2) new FunctionDispatcher(15).invoke(args);
        assertSame(args, tagged.a);
        assertEquals(4, tagged.b);
        m8.l_2 expr = value -> value;
        // Kinds 28 and 29 wrap a single expression with flags 1 and 0. Kind 28 rejects two
        // arguments with a message naming the count it got.
        assertEquals(1, ((x5.o_2) new FunctionDispatcher(28).invoke(Arrays.asList(expr))).b);
        assertEquals(0, ((x5.o_2) new FunctionDispatcher(29).invoke(Arrays.asList(expr))).b);
        try {
            new FunctionDispatcher(28).invoke(Arrays.asList(expr, expr));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("IsNull function should have exactly 1 params, but 2 were given.", e.getMessage());
        }
        // Kind 1 gives back the value that w5.s was built with.
        assertEquals("value", new FunctionDispatcher(1).invoke(new w5.s("value")));
    }

    @Test
    public void adSdkGlueReachesTheStandIns() {
        Object[][] cases = {
                {2, new com.ironsource.U0()}, {3, new com.ironsource.La()}, {4, new JSONObject()},
                {5, new com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper()},
                {6, new JSONObject()}, {7, new JSONObject()}, {8, Map.entry("k", "v")},
                {9, new androidx.activity.l_2()}, {11, new com.unity3d.services.core.di.ServicesRegistry()}};
        // Each of these kinds returns the very object it was passed, and the kind number in the
        // message shows which case failed.
        for (Object[] c : cases) {
            assertSame("kind " + c[0], c[1], new FunctionDispatcher((Integer) c[0]).invoke(c[1]));
        }
        com.ironsource.q6_2 target = new com.ironsource.q6_2();
        // LongArgFunction kind 1 stores 99 in the target's field and returns the target.
        assertSame(target, new LongArgFunction(99L, 1).invoke(target));
        assertEquals(99L, target.a);
    }
}
