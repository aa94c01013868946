/*
 * Stateless helpers for the app language, text matching, connectivity, icon tinting, rendering a
 * view to a bitmap and formatting. The static methods are called directly; the others are instance
 * methods reached through getInstance, which lazily keeps one MyUtils. No method keeps state of
 * its own between calls.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.Date;
import java.util.Locale;

import fenteza.transport.app.application.ApplicationController;

public class MyUtils {

    private static MyUtils instance;

    public MyUtils() {
    }

    /**
     * The context argument is not used. MyUtils has no fields besides this static one, so every
     * instance behaves the same.
     */
    public static MyUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MyUtils();
        }
        return instance;
    }

    /**
     * True unless the language of the app is Greek: the language chosen in the settings, else the device's.
     */
    public static boolean isNotGreek() {
        // The device language is the default; a stored pref_language_list value overrides it
        // whenever the application context is available.
        String lang = Locale.getDefault().getLanguage();
        Context context = ApplicationController.getContext();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            lang = prefs.getString("pref_language_list", lang);
        }
        // This is a prefix test, so "el" and any value starting with it count as Greek.
        return !lang.startsWith("el");
    }

    /**
     * Index of the n-th (1-based) occurrence of sub in str, or -1 when there are fewer.
     */
    public static int nthOccurrence(String str, String sub, int n) {
        // Finds the first match, then starts each new search one character after the last match,
        // so overlapping matches count: nthOccurrence("aaa", "aa", 2) is 1. An n of 1 or less
        // returns the first index.
        int pos = str.indexOf(sub);
        while (--n > 0 && pos != -1) {
            pos = str.indexOf(sub, pos + 1);
        }
        return pos;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info and counts as offline. A network that exists but is
        // not yet connected also counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void fillColorMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives the icon its own state, so the tint does not spread to other
                // users of the same drawable resource. SRC_ATOP keeps the icon's alpha and paints
                // its visible pixels in the given color.
                icon.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    public static void fillColorViewItem(TextView view, int color) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                // Applies the same tint to the four compound drawables of the TextView, skipping
                // empty slots.
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The screen sizes are passed as raw measure specs. They carry no mode bits, so the view
        // is measured unconstrained (UNSPECIFIED) at its wrap-content size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // Math.max(1, ...) keeps the bitmap at least 1x1, since createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The method returns an empty version name when the package lookup fails.
            return "";
        }
    }

    public String getCurDateAsSystem(Context context) {
        // Gives the current time of day in the 12- or 24-hour format the device is set to.
        return DateFormat.getTimeFormat(context).format(new Date());
    }

    public String createFormattedAddressFromAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when the address has no lines,
        // which yields an empty string. The lines are joined with ", ".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    /**
     * Case and accent insensitive search of search in text.
     */
    public boolean contains(String text, String search) {
        return containsIndex(text, search) != -1;
    }

    public int containsIndex(String text, String search) {
        // Both sides pass through plain before indexOf, so the result is an index into the
        // normalized text. It can differ from the index in the original wherever normalization
        // changes the length. An empty search returns 0.
        return plain(text).indexOf(plain(search));
    }

    private static String plain(String text) {
        // NFD splits accented letters into a base letter plus combining marks, \p{M} removes the
        // marks, and Locale.ROOT lowercases without locale-specific rules: "Άγιος" becomes
        // "αγιος".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    public static double round(double value, int places) {
        double factor = Math.pow(10, places);
        // Scales, rounds and scales back: round(3.14159, 2) multiplies by 100 to get 314.159,
        // rounds that to 314 and divides to give 3.14.
        return Math.round(value * factor) / factor;
    }
}
