/*
 * Holds application-wide settings as static fields that the adapters and other code read directly.
 * These include the operator variant, feature switches, the database name and version, and service
 * method names. At process start attachBaseContext installs MultiDex. Then onCreate records the
 * running application as the shared instance and context, starts Crashlytics through Fabric, and
 * sets Calligraphy's default font. Analytics trackers are created on first request and cached per
 * TrackerName.
 */
package fenteza.transport.app.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.data.LocalPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationController extends  Application{
   //The database
   public static final String DATABASE_NAME = "data.db";
   public static final int DATABASE_VERSION = 6;
   public static final boolean directionsEnabled = true;
   public static int lineToCheck = 67;
   public static boolean directionsEsavl = true;
   public static boolean isOASTH = true;
   public static boolean isOASA = false;
   public static boolean isReminderEnabled = false;
   public static boolean GCMENabled=false;
   public static boolean isCanonicalUrl=true;
   /**
    * When true, schedule rows compare line ids against the selected line instead of the master
    * line.
    */
   public static boolean MasterLinesNotUsedForUI=false;
   public static boolean TimetablesMustIncludeLineSelectionAsChania=false;

   /**
    * When true, route rows at a stop hide the next departure fields even when departures are
    * available.
    */
   public static boolean NextDeparturesAtStopDisabled = false;
    public boolean isRoutesMetavashEpistrofh = false;


    //Indicates if sorting should use sde_sort instead of sde_start1
   public static final Boolean hasSdeSort2 = false;

   //Indicates if the sde_descr1 column is available
    public static final Boolean hasSde_descr1 = false;

    public LocalPrefs localPrefs;
    public static final String getLines = "getLines";
    public static final String getRoutes = "getRoutes";

    public static final String getStops = "getStopsB";

    public static final String getRoute_Detail= "getRoute_Detail";
    public static final String  WebServer= "https://oasth.gr";
    public static final String getRouteStops= "getRouteStops";

    public static final String getMasterlinesDetails= "getMasterlinesDetails";

    public static final String getMasterlines = "getMasterlines";
    public static final String getSched_Cats = "getSched_Cats";

    public static final String getSched_series = "getSched_series";
    public static final String getSched_line_cats = "getSched_line_cats";

    public static final String getSched_entries = "getSched_entries";
    /**
     * Bracketed column list for the schedule entries, ending with sde_sort.
     */
    public static final String getSched_entries_columns = "[sde_id],[sdc_id],[sds_id],[sde_aa],[sde_line1],[sde_kp1],[sde_start1],[sde_end1],[sde_line2],[sde_kp2],[sde_start2],[sde_end2],[sde_sort]";

    public final String TAG = this.getClass().getSimpleName();
    private RequestQueue mRequestQueue;
    private static ApplicationController sInstance;
    private boolean firstInstall;

    private static Context mContext;


    public String font = "fonts/Arimo-Regular.ttf";


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
    }

    /**
     * Filled lazily by getTracker so each tracker is built at most once.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that concurrent first calls cannot both build and store an app tracker;
     * getTracker is private and is reached only through here.
     */
    synchronized public Tracker getAppTracker() { return getTracker(TrackerName.APP_TRACKER); }

    private Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Automatic activity reports are enabled when a tracker is first created, since this
            // block runs only for an id not yet cached.
            GoogleAnalytics.getInstance(this).enableAutoActivityReports(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);

            } else {
                t=null;
            }

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public ApplicationController() {

    }

    /**
     * Used by getInstance before the framework creates the application; it only records the
     * context and runs none of the onCreate setup.
     */
    public ApplicationController(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns the running application once it is created, else a lazily created shared instance bound to the application context.
     */
    public static ApplicationController getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ApplicationController(ctx.getApplicationContext());
        }
        return sInstance;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Replaces any instance built earlier by getInstance, so later calls return the running
        // application.
        sInstance = this;

        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .disabled(false)
                .build();

        // Initialize Fabric with Crashlytics enabled.
        Fabric.with(this, crashlyticsKit);

        // Makes the bundled Arimo font the default for views inflated through Calligraphy.
        CalligraphyConfig.initDefault(font, R.attr.fontPath);
    }

    /**
     * Null until onCreate has run or getInstance has been called.
     */
    public static Context getContext(){
       return mContext;
    }






}
