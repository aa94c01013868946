/*
 * Maps a day number from 1 to 7 to a localized day name, read from the app's string resources.
 */
package utils;

import android.content.Context;

import oasth.mobile.transport.R;

public class DateUtils
{
    public static String getDayName(int day,Context context)
    {
       // 1 is Sunday and 7 is Saturday, so 3 gives the tuesday string; any other value, such as 0
       // or 8, returns an empty string.
       return((day==1)? context.getResources().getString(R.string.sunday) :
                (day==2)? context.getResources().getString(R.string.monday) :
                (day==3)? context.getResources().getString(R.string.tuesday) :
                (day==4)? context.getResources().getString(R.string.wednsday) :
                (day==5)? context.getResources().getString(R.string.thursday) :
                (day==6)? context.getResources().getString(R.string.friday) :
                (day==7)? context.getResources().getString(R.string.saturday) : "");
    }
}
