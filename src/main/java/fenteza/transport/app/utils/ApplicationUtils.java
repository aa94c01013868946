/*
 * Wipes the app's data directory: clearApplicationData lists its top-level entries and hands each
 * one to deleteDir, which removes it depth first.
 */
package fenteza.transport.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class ApplicationUtils {

    private static final String TAG = "ApplicationUtils";

    //Deletes everything the app keeps on the device (databases, preferences, files, cache), as "Clear data" does
    public static void clearApplicationData(Context context) {
        File appDir = new File(context.getApplicationInfo().dataDir);
        String[] children = appDir.list();
        if (children != null) {
            for (String child : children) {
                // The lib entry, which holds the app's native libraries, is left in place.
                if (!child.equals("lib")) {
                    deleteDir(new File(appDir, child));
                    Log.d(TAG, "deleted " + child);
                }
            }
        }
    }

    /**
     * Children are deleted before their directory, since File.delete does not remove a directory
     * that still has content. For a plain file listFiles returns null, so only the file itself is
     * deleted.
     */
    private static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
