/*
 * Implements one single-argument function in which kind, fixed at construction, picks the
 * conversion applied to the argument. Kind 0 prunes set-valued preferences to today's date and
 * stores how many sets survive. Kinds 1 to 11 delegate to a getter or a static helper. Kind 12
 * logs a DataStore corruption, 13 tests for null, and 14 renders an ordering as text. Kinds 15 to
 * 27 wrap a parameter list with a fixed int code, while 28 and every other kind build a
 * one-parameter null check.
 */
package app.dispatch;

import android.util.Log;

import com.ironsource.Bd;
import com.ironsource.La;
import com.ironsource.T2;
import com.ironsource.U0;
import com.ironsource.U3;
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper;
import com.ironsource.u_2;
import com.ironsource.xb;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;
import com.unity3d.ads.core.data.datasource.UniversalRequestDataStoreProvider;
import com.unity3d.services.core.di.ServiceProvider;
import com.unity3d.services.core.di.ServicesRegistry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import w5.o_2;
import w5.p_2;
import w5.s;

public final class FunctionDispatcher implements m8.l_2 {
    /**
     * Selects the branch in invoke(); any value outside 0 to 28 takes the IsNotNull branch.
     */
    public final int kind;

    /**
     * The counter is not kept; the instance always runs kind 0.
     */
    public FunctionDispatcher(UsageCounter counter) {
        this.kind = 0;
    }

    public FunctionDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {

        switch (this.kind) {
            case 0: {
                // Keeps only today's entry in every set-valued preference and stores how many remain.
                v.b_2 preferences = (v.b_2) obj;
                v.e_2 countKey = UsageCounter.countKey;
                Map snapshot = preferences.a();
                Map values = preferences.a;
                long count = 0L;
                Iterator iterator = snapshot.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Values that are not sets, such as a stored count, are skipped.
                    if (entry.getValue() instanceof Set) {
                        v.e_2 key = (v.e_2) entry.getKey();
                        Set days = (Set) entry.getValue();
                        // Today is UsageCounter.dateString of the current time, and a set holding
                        // it is cut down to that single entry. For example, three set-valued keys
                        // where two contain today leave two singleton sets, one removed key and a
                        // stored count of 2.
                        String today = UsageCounter.dateString(System.currentTimeMillis());
                        if (days.contains(today)) {
                            Object[] elements = {today};
                            Set todayOnly = new HashSet(1);
                            for (int i2 = 0; i2 < 1; i2++) {
                                Object element = elements[i2];
                                Objects.requireNonNull(element);
                                if (!todayOnly.add(element)) {
                                    com.google.firebase.h_2.i(element, "duplicate element: ");
                                    return null;
                                }
                            }
                            preferences.c(key, Collections.unmodifiableSet(todayOnly));
                            count += 1L;
                        } else {
                            // A set without today's entry is deleted outright rather than emptied.
                            key.getClass();
                            preferences.b();
                            values.remove(key);
                        }
                    }
                }
                // With no surviving sets, the count key is removed instead of storing 0.
                if (count == 0L) {
                    countKey.getClass();
                    preferences.b();
                    values.remove(countKey);
                } else {
                    preferences.c(countKey, count);
                }
                return null;
            }
            case 1: {

                // Null-checks the argument through getClass() and returns its b().
                s source = (s) obj;
                source.getClass();
                return source.b();
            }
            case 2: {

                return Bd.b((U0) obj);
            }
            case 3: {

                return La.b((La) obj);
            }
            case 4: {

                return T2.b((JSONObject) obj);
            }
            case 5: {

                return U3.c((AdapterBaseWrapper) obj);
            }
            case 6: {

                return u_2.d((JSONObject) obj);
            }
            case 7: {

                return u_2.c((JSONObject) obj);
            }
            case 8: {

                return xb.b((Map.Entry) obj);
            }
            case 9: {

                return FullScreenWebViewDisplay.h((androidx.activity.l_2) obj);
            }
            case 10: {

                return UniversalRequestDataStoreProvider.b((r.c_2) obj);
            }
            case 11: {

                return ServiceProvider.x3((ServicesRegistry) obj);
            }
            case 12: {

                // Logs the corruption with its exception and returns r6.h_2.b.
                r.c_2 exception = (r.c_2) obj;
                exception.getClass();
                Log.w("FirebaseSessions",
                        "CorruptionException in session configs DataStore",
                        exception
                );

                return r6.h_2.b;
            }
            case 13: {

                // True only when the argument is null.
                return Boolean.valueOf(obj == null);
            }
            case 14: {

                p_2 orderBy = (p_2) obj;
                orderBy.getClass();
                // Joins the field's a() text directly to asc or desc with no separator; a field
                // rendered as name in ascending order gives nameasc.
                return orderBy.a.a().concat(orderBy.b == o_2.ASCENDING ? "asc" : "desc");
            }
            // Kinds 15 to 27 differ only in the int code passed with the list, and the list must
            // be non-null.
            case 15: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 4);
            }
            case 16: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 10);
            }
            case 17: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 0);
            }
            case 18: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 6);
            }
            case 19: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 2);
            }
            case 20: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 3);
            }
            case 21: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 9);
            }
            case 22: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 5);
            }
            case 23: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 1);
            }
            case 24: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 8);
            }
            case 25: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 7);
            }
            case 26: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 12);
            }
            case 27: {

                List params = (List) obj;
                params.getClass();
                return new x5.d_2(params, 11);
            }
            case 28: {

                List params = (List) obj;
                params.getClass();
                // IsNull needs exactly one parameter, which must itself be an m8.l_2; it is
                // wrapped with code 1.
                if (params.size() == 1) {
                    return new x5.o_2((m8.l_2) params.get(0), 1);
                }
                t2.b_2.l("IsNull function should have exactly 1 params, but %d were given.", params.size());
                // throw null raises NullPointerException if the reporting call returns.
                throw null;
            }
            default: {

                List params = (List) obj;
                params.getClass();
                // IsNotNull uses the same one-parameter check but wraps with code 0.
                if (params.size() == 1) {
                    return new x5.o_2((m8.l_2) params.get(0), 0);
                }
                t2.b_2.l("IsNotNull function should have exactly 1 params, but %d were given.", params.size());
                throw null;
            }
        }
    }
}
