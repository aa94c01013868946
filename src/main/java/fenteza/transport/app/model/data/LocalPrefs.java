/*
 * Static accessors over the app's default SharedPreferences that store notification and
 * auto-update settings, first-run and per-version flags, update timestamps, a last-selected
 * favourite id and a capped text log. Each setter gets an editor, puts one value and calls
 * apply(), which updates memory at once and writes to disk in the background. Each getter returns
 * a fixed default when the key is absent. The daily update check shares the "LUTime" key across
 * setLUTime, setLongCheckForUpdate, setLongCheckForUpdateNUll, getLUTime and needToCheckforUpdate,
 * where -1 means no check recorded.
 */
package fenteza.transport.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

public class LocalPrefs {
    /**
     * Preference key names; stored data depends on these exact strings, so renaming one orphans
     * values saved under the old key.
     */
    public static String  GCMToken="patras_bus_gcm_token";
    public static String GCMEnabled = "notifications_enabled";
    public static String auto_update_enabled="auto_update_enabled";
    public static String auto_update_enabled_only_wifi = "auto_update_enabled_only_wifi";
    public static String last_updated_at = "last_updated_at";
    public static String last_updated_at_DateTime = "last_updated_at_DateTime";
    public static String InitializedForCurrentVersionOnce = "InitializedForCurrentVersionOnce";
    public static String service_selected_from_dashboard = "service_selected_from_dashboard";
    public static String LAST_SELECTED_FAVORITE = "LAST_SELECTED_FAVORITE";

    public static String ESAVL_UPDATE_LOG = "ESAVL_UPDATE_LOG";

    /**
     * Prepends a new entry, newest first: a line break, the current local time as MM/dd/yyyy
     * HH:mm:ss, a dash, the given text, then the existing log. The argument is appended as is,
     * whatever it holds.
     */
    public static void addESAVL_UPDATE_LOG(Context con, String date){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        String text = "";
        String datePref = DateFormat.format("\n\rMM/dd/yyyy HH:mm:ss", new Date().getTime()) + "-";
        text = datePref +date + getESAVL_UPDATE_LOG(con);
        // Caps the log by cutting from the end, so the oldest entries are dropped. A combined
        // 2050-character string becomes its first 1999 characters, while a string of exactly 2000
        // is kept whole.
        if (text.length() > 2000){
            text = text.substring(0, 1999);
        }
        editor.putString(ESAVL_UPDATE_LOG, text);
        editor.apply();
    }
    public static String getESAVL_UPDATE_LOG (Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        return settings.getString(ESAVL_UPDATE_LOG, "");
    }

    public static void setService_selected_from_dashboard(boolean token,Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LocalPrefs.service_selected_from_dashboard, token);
        editor.apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isService_selected_from_dashboard(Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        return settings.getBoolean(service_selected_from_dashboard, true);
    }

    /**
     * Stores the flag under a key with the number 38 appended, InitializedForCurrentVersionOnce38.
     * isFirstRunAtCurrentVersion must append the same number, and raising it in both places makes
     * every install report a first run once more.
     */
    public static void setInitializedForCurrentVersionOnce(Context con){
        int versionCode = 38;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LocalPrefs.InitializedForCurrentVersionOnce + versionCode, true);
        editor.apply();
    }
    public static boolean isFirstRunAtCurrentVersion(Context con){
        int versionCode = 38;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Negated with a default of false, so this returns true until
        // setInitializedForCurrentVersionOnce has run.
        return !settings.getBoolean(LocalPrefs.InitializedForCurrentVersionOnce + versionCode, false);
    }
    public static void setFirstInstall(boolean token,Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFirstInstall", token);
        editor.apply();
    }

    public static boolean isFirstInstall(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Defaults to true, so a fresh install reports true until setFirstInstall(false, ...) is
        // called.
        return settings.getBoolean("isFirstInstall", true);
    }
    /**
     * Keys the flag by the installed versionName, so after an upgrade the new key is absent and
     * isFirstOpenAtCurrentVersion reads false until this method stores true.
     */
    public static void setFirstOpenAtCurrentVersion(boolean token,Context con){
        PackageInfo pInfo = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstTimeExecuted" + pInfo.versionName, token);
        editor.apply();
    }
    public static boolean isFirstOpenAtCurrentVersion(Context con){
        PackageInfo pInfo = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return settings.getBoolean("firstTimeExecuted" + pInfo.versionName, false);
    }
    /**
     * Stores -1, the same value the LUTime readers use when the key is absent, so the next
     * needToCheckforUpdate returns true.
     */
    public static void setLongCheckForUpdateNUll(Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("LUTime", -1);
        editor.apply();
    }
    public static void setGCMToken(String token,Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GCMToken,token);
        editor.apply();
    }
    /**
     * Nothing in this class clears this flag when a day ends; callers must reset it with false.
     */
    public static void setManuallyCheckedForToday(boolean value,Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ManuallyCheckedForToday",value);
        editor.apply();
    }
    public static boolean isManuallyCheckedForToday(Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        return settings.getBoolean("ManuallyCheckedForToday", false);
    }
    public static void setLUTime(long value,Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("LUTime", value);
        editor.apply();
    }

    public static long getLUTime(Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        try {
            con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns -1 when no check has been recorded.
        return settings.getLong("LUTime", -1
                );
    }
    public static String getGCMToken(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Returns an empty string when no token has been stored.
        return settings.getString(GCMToken, "");
    }
    public static boolean getauto_update_enabled(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Auto-update and Wi-Fi-only both default to true when never set.
        return settings.getBoolean(auto_update_enabled, true);
    }
    public static boolean getAuto_update_enabled_only_wifi(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        return settings.getBoolean(auto_update_enabled_only_wifi, true);
    }
    public static void setGCMEnabled(boolean token, Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(GCMEnabled, token);
        editor.apply();
    }
    public static boolean getGCMEnabled(Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Notifications count as enabled until explicitly set to false.
        return settings.getBoolean(GCMEnabled, true);
    }
    /**
     * Works in whole UTC days, millis divided by DAY_IN_MILLIS. If LUTime is 100 and the current
     * day is also 100, it returns false; after the next UTC midnight the day is 101 and it returns
     * true. It tests inequality, so a stored day later than today, or -1, also returns true.
     */
    public static boolean needToCheckforUpdate(Context con) {
        long currentDay = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
        try {
            con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long LUTime = prefs.getLong("LUTime", -1
                );
        return LUTime != currentDay;
    }
    /**
     * Records today's day number in LUTime, the value needToCheckforUpdate compares against, so a
     * later check on the same UTC day returns false. The application context reaches the same
     * default preferences file as the other methods.
     */
    public static void setLongCheckForUpdate(Context con){
        long currentDay = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("LUTime", currentDay);
        editor.apply();
    }
    public static void setLast_updated_at_DateTime(long datetime, Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LocalPrefs.last_updated_at_DateTime, datetime);
        editor.apply();
    }

    public static long getLast_updated_at_DateTime(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Both update timestamps default to 0 when never set.
        return settings.getLong(last_updated_at_DateTime,0);
    }
    public static void setLast_updated_at(long datetime, Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LocalPrefs.last_updated_at, datetime);
        editor.apply();
    }

    public static long getLast_updated_at(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        return settings.getLong(last_updated_at,0);
    }
    public static void setLAST_SELECTED_FAVORITE(int id, Context con) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_SELECTED_FAVORITE, id);
        editor.apply();
    }
    public static int getLAST_SELECTED_FAVORITE(Context con){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con);
        // Returns 0 when no favourite id has been stored.
        return settings.getInt(LAST_SELECTED_FAVORITE,0);
    }
}
