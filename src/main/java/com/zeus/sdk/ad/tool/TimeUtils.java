/*
 * Gives the current hour in the device's default time zone.
 */
package com.zeus.sdk.ad.tool;

import java.util.Calendar;

public class TimeUtils {

    /**
     * @return 当前小时，0-23
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
