package app.dispatch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Keys and day strings of the daily-usage store. */
public final class UsageCounter {
    /** How many days are stored. */
    public static final v.e_2 countKey = new v.e_2("fire-count");
    /** When usage was last recorded, in milliseconds. */
    public static final v.e_2 timeKey = new v.e_2("fire-global");

    private UsageCounter() {
    }

    /** The UTC day of the given time, as yyyy-MM-dd. */
    public static String dateString(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
