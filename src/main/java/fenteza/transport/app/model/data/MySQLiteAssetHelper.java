/*
 * Reference-counts one shared SQLiteDatabase from SQLiteAssetHelper. Every openDatabase() call is
 * meant to be matched by a closeDatabase() call, and only the call that brings the count back to
 * zero closes the connection. Both methods are synchronized, so the counter and the connection
 * change together.
 */
package fenteza.transport.app.model.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SQLiteAssetHelper that hands out one writable database, counting the opens
 * so that nested openDatabase()/closeDatabase() pairs share it.
 */
public class MySQLiteAssetHelper extends SQLiteAssetHelper {

    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    public MySQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Fetches the database on the first open, and also whenever the held one is missing or has
        // been closed, so a caller never receives a closed handle.
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // For example, open, open, close leaves the count at 1 and the database open; the second
        // close reaches 0 and closes it.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }
}
