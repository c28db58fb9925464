package lv.synelor.cvibe.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Times {

    /**
     * Formats a duration as m:ss, or as h:mm:ss from one hour on.
     */
    public static String format(long millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
