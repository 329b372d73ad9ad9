/*
 * Holds one long for an m8.l_2 function. Mode 0 stores it under UsageCounter.timeKey in the given
 * preferences and returns null, and any other mode returns q6_2.b of the long and the argument.
 */
package app.dispatch;

import com.ironsource.q6_2;

public final class LongArgFunction implements m8.l_2 {
    public final int mode;

    public LongArgFunction(long value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    public final long value;

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {

                ((v.b_2) obj).c(UsageCounter.timeKey, this.value);
                return null;
            }
            default: {

                return q6_2.b(this.value, (q6_2) obj);
            }
        }
    }
}
