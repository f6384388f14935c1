package com.velvovik.vtplib.image;

import java.util.Calendar;

/**
 * Operations related to the date & time of day
 */
public final class DayChecker {

    /**
     * Checks the current day of the month
     * @return True if the day of the month is odd
     */
    public static boolean isTodayDue() {
        // Calendar.DATE is the day of month, 1 to 31, in the default time zone.
        return MathUtils.isOdd(Calendar.getInstance().get(Calendar.DATE));
    }
}
