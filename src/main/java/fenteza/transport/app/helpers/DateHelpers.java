/*
 * Static clock arithmetic: whole days since the epoch, and whole minutes from now until a given
 * date.
 */
package fenteza.transport.app.helpers;

import java.util.Date;

public class DateHelpers {

    public static long getCurrentDay(){
        return System.currentTimeMillis() / (1000 * 60 * 60 * 24);
    }

    public static long dateDifferenceFrom(Date d) {
        // Both times are cut to whole minutes before subtracting, so the result is positive when d
        // lies ahead; d at minute 1,000 and now at minute 990 gives 10.
        long calculateTime = d.getTime() / 60000 - new Date().getTime() /60000;
        return (int) calculateTime;
    }

}
