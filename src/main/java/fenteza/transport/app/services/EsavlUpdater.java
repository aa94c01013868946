/*
 * Keeps the local transit database in step with a web server. Each start checks the auto-update
 * settings, Wi-Fi and connectivity, then fetches per-table version stamps and compares them with
 * the stored UVersions records. It downloads each changed table with its own gzip request and
 * writes it to the database on an AsyncTask. The counters numberOfItemsToUpdate and
 * numberOfItemsFailedToUpdate are shared by all those callbacks, and each finished or failed item
 * calls ckeckUpdateProcess. When nothing is left outstanding, that method posts an
 * EsavlUpdateEvents result on the EventBus, records the update time, schedules the next run
 * through AlarmManager and stops the service. Failed runs retry after two hours; successful runs
 * schedule a random time between 4 and 11 o'clock, usually on the next day.
 */
package fenteza.transport.app.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.helpers.DateHelpers;
import fenteza.transport.app.helpers.NetworkHelpers;
import fenteza.transport.app.helpers.NumbersHelper;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.receivers.NetworkChangeReceiver;

import utils.GZipRequest;
import utils.MyUtils;

/**
 * A started (not bound) service; runs come from startService calls or from the PendingIntent that
 * setAlarmForEsavlUpdater registers, and every branch of a run ends in stopSelf.
 */
public class EsavlUpdater extends Service {



    private String TAG = this.getClass().getSimpleName();
    private DatabaseManager db;
    private ApplicationController myApp;
    /**
     * Count of table downloads still in flight: incremented once per download queued in
     * compareLocalVersionsWithWeb, decremented on a network error or when the matching
     * AsyncDBUpdateData finishes or is cancelled; ckeckUpdateProcess acts only when it reads zero.
     */
    int numberOfItemsToUpdate;
    /**
     * Any non-zero value when the in-flight count reaches zero turns the whole run into a failure
     * with a two-hour retry; raised on network errors, on a false insert result and on exceptions
     * while writing.
     */
    private int numberOfItemsFailedToUpdate;
    Context context;
    /**
     * Last start intent; its boolean extras "manual" and "onlyCheckIfNeedToUpdate" steer start and
     * compareLocalVersionsWithWeb. It can be null when the system recreates this sticky service,
     * hence the null checks before every read.
     */
    Intent intent;
    /**
     * True once any table's stamp differs; decides which event is posted after comparing and
     * whether ckeckUpdateProcess reports an applied update.
     */
    boolean needsUpdate = false;
    /**
     * Read in start before the version request is queued, then used later inside that request's
     * response callback.
     */
    List<UVersions> localVersions;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only does work through
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The application context outlives this service and is the one handed to the database and
        // request-queue singletons and to each AsyncDBUpdateData.
        context = getApplicationContext();
        db = DatabaseManager.getInstance(context);
        myApp=ApplicationController.getInstance(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before start() runs, because start and the later comparison read the extras from
        // this field rather than from a parameter.
        this.intent = intent;
        Log.i(TAG, "onStartCommand");
        start();
        // START_STICKY lets the system recreate the service after killing it; such a restart may
        // pass a null intent, which start treats as an automatic, non-manual run.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Records the intent and logs only; the update check itself begins solely from
        // onStartCommand.
        super.onStart(intent, startId);
        this.intent=intent;
        Log.i(TAG, "onStart");
    }


    /**
     * Chooses one of three paths. Auto update off and not manual: post completed and stop with no
     * alarm, so automatic runs stay off. Allowed to run: fetch versions. Otherwise (Wi-Fi only, no
     * Wi-Fi, not manual): schedule a retry in 120 minutes and stop. Example: auto on, Wi-Fi-only
     * on, Wi-Fi off, null intent gives the retry path.
     */
    public void start() {

        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL Service Started");

        Log.i(TAG, "start");
        // A missing intent or missing extras count as "not manual", so only an explicit
        // manual=true overrides the disabled setting.
        if (LocalPrefs.getauto_update_enabled(getApplicationContext())  == false &&
                (intent == null || intent.getExtras() == null || intent.getExtras().getBoolean("manual")==false) ){
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL auto_update_disabled");
            EsavlUpdateEvents event = new EsavlUpdateEvents();
            event.setCompleted(true);
            EventBus bus = EventBus.getDefault();
            bus.post(event);
            // No alarm is registered on this path, so nothing restarts the service until it is
            // started again.
            stopSelf();
        } else if (intent!=null && intent.getExtras()!=null && intent.getExtras().getBoolean("manual")==true || (
                LocalPrefs.getAuto_update_enabled_only_wifi(getApplicationContext()) ==false ||  NetworkHelpers.wifiState(getApplicationContext()))) {

            if (LocalPrefs.getLast_updated_at(getApplicationContext()) == DateHelpers.getCurrentDay()) {
            }
            // Reached when the run is manual, when Wi-Fi-only is off, or when Wi-Fi is up; &&
            // binds tighter than ||, so manual=true alone is enough. Reading the local versions
            // first means a database that throws ends the run with a failure event and a two-hour
            // retry before any request is made.
            try {
                localVersions = db.getUVersions();
            } catch (Exception e) {
                this.setAlarmForEsavlUpdater(false);
                error_in_service();
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL service database not ready");
                stopSelf();
                return;
            }

            // Without a network, besides the failure event and the two-hour retry, the
            // NetworkChangeReceiver component is switched on so a later connectivity broadcast can
            // reach the app.
            if (  MyUtils.getInstance(this).isNetworkAvailable(this)==false){
                this.setAlarmForEsavlUpdater(false);
                error_in_service();
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL no internet");
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"Enabling netowrk changed receiver");

                PackageManager pm = getApplicationContext().getPackageManager();
                ComponentName componentName = new ComponentName(this, NetworkChangeReceiver.class);
                // DONT_KILL_APP changes the component's enabled state without the platform killing
                // the running app process.
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                stopSelf();
                return;
            }

            String act = "getUVersions";
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"?act=getUVersions start");

            // Two URL shapes from the same action name: "<WebServer>?act=getUVersions" by default,
            // or "<WebServer>/el/api/getUVersions/?a=1" when isCanonicalUrl is set; every download
            // method below builds its URL the same way.
            String url=ApplicationController.WebServer + "?act=" + act;
            if (ApplicationController.isCanonicalUrl){
                url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
            }

            // A plain StringRequest with Volley's default retry policy, unlike the gzip requests
            // used for the table downloads.
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"?act=getUVersions received");

                                // Expects a JSON array of objects, each with a long
                                // UV_LASTUPDATELONG and a string UV_DESCR; a missing key or
                                // malformed body throws into the catch below.
                                JSONArray json = new JSONArray(res);
                                List <UVersions> dataVersions = new ArrayList<>();
                                for(int i = 0; i < json.length(); i++) {
                                    JSONObject obj = json.getJSONObject(i);
                                    UVersions temp = new UVersions();
                                    temp.setLASTUPDATE(obj.getLong("UV_LASTUPDATELONG"));
                                    temp.setDescr(obj.getString("UV_DESCR"));
                                    dataVersions.add(temp);
                                }
                                // The check time is stored only after the whole array has parsed,
                                // before the comparison starts any downloads.
                                LocalPrefs.setLongCheckForUpdate(getApplicationContext());
                                compareLocalVersionsWithWeb(dataVersions,localVersions);
                            } catch(Throwable e)
                            {
                                // Catches anything thrown while parsing or comparing; the run ends
                                // as a failure with a two-hour retry.
                                setAlarmForEsavlUpdater(false);
                                error_in_service();
                                stopSelf();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // HTTP or network error on the version request: failure event,
                            // two-hour retry, stop.
                            error_in_service();
                            setAlarmForEsavlUpdater(false);
                            stopSelf();
                        }
                    });
            ;
            // The tag lets the shared request queue cancel this request by name.
            stringRequest.setTag("updateData"); // tag of request for volley lib
            volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            // Auto update is on but restricted to Wi-Fi and Wi-Fi is off; no failure event is
            // posted, only the completed event sent by the alarm method.
            this.setAlarmForEsavlUpdater(false);
            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"Auto update enabled, but wifi is closed, so i am gonna try later.");
            stopSelf();
        }
    }

    /**
     * Only announces failure on the EventBus; each caller decides on the alarm and on stopping.
     */
    public void error_in_service() {
        EsavlUpdateEvents event = new EsavlUpdateEvents();
        event.setFailed(true);
        EventBus bus = EventBus.getDefault();
        bus.post(event);
    }

    private void compareLocalVersionsWithWeb(List<UVersions> webVersions, List<UVersions> localVersions) {
        // Reset so a previous run's value cannot carry into this comparison.
        needsUpdate=false;
        Log.d(TAG, "compareLocalVersionsWithWeb");


        for (UVersions localVersion : localVersions) {

            for (UVersions webVersion : webVersions) {
                if (localVersion.getDescr().compareTo(webVersion.getDescr()) == 0 && localVersion.getLASTUPDATE() != webVersion.getLASTUPDATE()) {

                    // Check-only mode stops at the first differing table: it posts needsUpdate and
                    // stops with no downloads and no alarm.
                    if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("onlyCheckIfNeedToUpdate") == true) {

                        EsavlUpdateEvents event = new EsavlUpdateEvents();
                        event.setNeedsUpdate(true);
                        EventBus bus = EventBus.getDefault();
                        bus.post(event);
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"Check if need update and informed user");
                        stopSelf();
                        return;
                    }

                    needsUpdate=true;


                    // Each branch queues one download and then raises the counter. Volley delivers
                    // callbacks on the main thread, which is already running this loop, so no
                    // callback can decrement before the increment.
                    String tableName = localVersion.getDescr();
                    if (tableName.compareTo("LINES") == 0) {
                        Log.d(TAG, "need to update Lines");
                        updateLines(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("STOPS") == 0) {
                        Log.d(TAG, "need to update Stops");
                        updateStops(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("ROUTES") == 0) {
                        Log.d(TAG, "need to update Routes");
                        updateRoutes(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("ROUTE STOPS") == 0) {
                        Log.d(TAG, "need to update ROUTE STOPS");
                        updateRouteStops(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("MASTERLINES") == 0) {
                        Log.d(TAG, "need to update " + tableName);
                        updateMasterlines(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("MASTERLINES_DETAIL") == 0) {
                        Log.d(TAG, "need to update " + tableName);
                        updateMasterlinesDetails(webVersion);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("SCHED_CATS") == 0) {
                        Log.d(TAG, "need to update " + tableName);
                        updateSchedCats(webVersion);
                        numberOfItemsToUpdate++;

                        // A change in SCHED_CATS also reloads SCHED_LINE_CATS through a version
                        // record built here with a fixed stamp, counted as its own item. That
                        // fixed stamp is what gets saved for SCHED_LINE_CATS after a successful
                        // write.
                        UVersions schedLineCats = new UVersions();
                        schedLineCats.setDescr("SCHED_LINE_CATS");
                        schedLineCats.setLASTUPDATE(1111111111L);
                        Log.d(TAG, "need to update SchedLineCats ");
                        updateSchedLineCats(schedLineCats);
                        numberOfItemsToUpdate++;

                    } else if (tableName.compareTo("SCHED_SERIES") == 0) {
                        Log.d(TAG, "need to update " + tableName);
                        updateSchedSeries(webVersion);
                        numberOfItemsToUpdate++;

                        // Same extra SCHED_LINE_CATS reload as for SCHED_CATS; if both tables
                        // changed it is downloaded twice and counted twice.
                        UVersions schedLineCats = new UVersions();
                        schedLineCats.setDescr("SCHED_LINE_CATS");
                        schedLineCats.setLASTUPDATE(1111111111L);
                        Log.d(TAG, "need to update SchedLineCats ");
                        updateSchedLineCats(schedLineCats);
                        numberOfItemsToUpdate++;
                    } else if (tableName.compareTo("SCHED_ENTRIES") == 0) {
                        Log.d(TAG, "need to update " + tableName);
                        updateSchedEntries(webVersion);
                        numberOfItemsToUpdate++;

                        // Same extra reload again. Example: SCHED_CATS and SCHED_ENTRIES both
                        // changed gives a count of 4, two of them SCHED_LINE_CATS downloads.
                        UVersions schedLineCats = new UVersions();
                        schedLineCats.setDescr("SCHED_LINE_CATS");
                        schedLineCats.setLASTUPDATE(1111111111L);
                        Log.d(TAG, "need to update SchedLineCats ");
                        updateSchedLineCats(schedLineCats);
                        numberOfItemsToUpdate++;
                    }

                }
            }
        }

        // These events report only whether differences were found; whether the downloads succeed
        // is reported later by ckeckUpdateProcess.
        if (!needsUpdate) {
            EsavlUpdateEvents event = new EsavlUpdateEvents();
            event.setNotNeedUpdate(true);
            EventBus bus = EventBus.getDefault();
            bus.post(event);


            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL doesn't need update");

        } else {
            EsavlUpdateEvents event = new EsavlUpdateEvents();
            event.setNeedsUpdate(true);
            EventBus bus = EventBus.getDefault();
            bus.post(event);


            LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL needsUpdate");
        }
        // When nothing was queued and the counter is zero, this call completes the run at once: it
        // records the update time, schedules the next-day alarm and stops.
        ckeckUpdateProcess();
    }








    /*
    * UPDATE ESAVL RELATED METHODS
    * */

    private void updateRoutes(final UVersions webVersion) {

        // The action name comes from ApplicationController; the response body is handed unparsed
        // to AsyncDBUpdateData, which picks the insert method from webVersion's description
        // ("ROUTES").
        String act = ApplicationController.getRoutes;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // The write runs off the main thread; the field only keeps the newest
                        // task, and completion is counted in the task's onPostExecute or
                        // onCancelled.
                        routesAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        routesAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download counts as finished and as failed, so the run can still
                        // reach zero and end in the failure branch.
                        numberOfItemsToUpdate--;


                         LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();

                    }
                });
        stringRequest.setTag("updateRoutes"); // tag of request for volley lib
        // 30000 ms initial timeout with Volley's default retry count; with backoff multiplier 1
        // each retry adds the current timeout to itself, so one retry waits 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    AsyncDBUpdateData routesAsyncDB;

    private void updateRouteStops(final UVersions webVersion) {

        // Downloads the "ROUTE STOPS" table; the description with its space is what routes the
        // body to insertOrUpdateRouteStops.
        String act = ApplicationController.getRouteStops;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }


        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // Body is written in the background; the task decrements the counter when
                        // it ends.
                        routeStopsAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        routeStopsAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure: count it done and failed, log the table name, then
                        // check whether the run is over.
                        numberOfItemsToUpdate--;

                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();

                    }
                });
        stringRequest.setTag("updateRouteStops"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    AsyncDBUpdateData routeStopsAsyncDB;

    private void updateStops(final UVersions webVersion) {

        // Downloads the STOPS table, written by insertOrUpdateStops.
        String act = ApplicationController.getStops;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        stopsAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        stopsAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same bookkeeping as the other downloads: the counter falls and the
                        // failure count rises before the completion check.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();

                    }
                });
        stringRequest.setTag("updateStops"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    AsyncDBUpdateData stopsAsyncDB;

    private void updateLines(final UVersions webVersion) {

        // Downloads the LINES table, written by insertOrUpdateLines.
        String act = ApplicationController.getLines;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {

                        linesAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        linesAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure on LINES leaves its local version unchanged, so the next run
                        // sees the difference again.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();

                    }
                });
        stringRequest.setTag("updateLines"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    AsyncDBUpdateData linesAsyncDB;


    private void updateSchedSeries(final UVersions webVersion) {

        // Downloads SCHED_SERIES; compareLocalVersionsWithWeb queues a SCHED_LINE_CATS reload next
        // to it.
        String act = ApplicationController.getSched_series;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }
        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {

                        schedseriesAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        schedseriesAsyncDB.execute();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed SCHED_SERIES download does not cancel the SCHED_LINE_CATS
                        // reload queued beside it.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();

                    }
                });
        ;
        stringRequest.setTag("updateSchedSeries"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);


    }

    AsyncDBUpdateData schedseriesAsyncDB;

    private void updateSchedLineCats(final UVersions webVersion) {

        // Receives either the fixed-stamp record built in compareLocalVersionsWithWeb, so a
        // success stores that stamp for SCHED_LINE_CATS.
        String act = ApplicationController.getSched_line_cats;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }




        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        SchedLineCatsAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        SchedLineCatsAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure here counts as failed even when the schedule table it
                        // accompanies succeeds, so the whole run retries.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();
                    }
                });
        ;
        stringRequest.setTag("updateSchedLineCats"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);



    }

    AsyncDBUpdateData SchedLineCatsAsyncDB;

    private void updateSchedEntries(final UVersions webVersion) {

        // Downloads SCHED_ENTRIES, written by insertOrUpdateSchedEntries.
        String act = ApplicationController.getSched_entries;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        SchedEntriesAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        SchedEntriesAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();
                    }
                });
        ;
        stringRequest.setTag("updateSchedEntries"); // tag of request for volley lib
        // Zero retries: a single 30000 ms attempt, after which the error listener counts the
        // failure.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);



    }

    AsyncDBUpdateData SchedEntriesAsyncDB;

    private void updateSchedCats(final UVersions webVersion) {

        // Downloads SCHED_CATS; its SCHED_LINE_CATS companion is queued separately by the caller.
        String act = ApplicationController.getSched_Cats;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        SchedCatsAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        SchedCatsAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure bookkeeping identical to the other downloads.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();
                    }
                });
        ;
        stringRequest.setTag("updateSchedCats"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);





    }

    AsyncDBUpdateData SchedCatsAsyncDB;

    private void updateMasterlines(final UVersions webVersion) {

        // Downloads MASTERLINES, written by insertOrUpdateMASTERLINES.
        String act = ApplicationController.getMasterlines;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        SchedMasterlinesAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        SchedMasterlinesAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure bookkeeping identical to the other downloads.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();
                    }
                });
        ;
        stringRequest.setTag("updateMasterlines"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);





    }

    AsyncDBUpdateData SchedMasterlinesAsyncDB;

    private void updateMasterlinesDetails(final UVersions webVersion) {

        // Downloads MASTERLINES_DETAIL, written by insertOrUpdateMASTERLINESDetails.
        String act = ApplicationController.getMasterlinesDetails;
        String url=ApplicationController.WebServer + "?act=" + act;
        if (ApplicationController.isCanonicalUrl){
            url=ApplicationController.WebServer + "/el/api/" + act+"/?a=1";
        }

        GZipRequest stringRequest = new GZipRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        SchedMasterlinesDetailsAsyncDB = new AsyncDBUpdateData(context,webVersion, res);
                        SchedMasterlinesDetailsAsyncDB.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure bookkeeping identical to the other downloads.
                        numberOfItemsToUpdate--;
                        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL FAILED TO UPDATE " + webVersion.getDescr());
                        numberOfItemsFailedToUpdate = numberOfItemsFailedToUpdate + 1;
                        ckeckUpdateProcess();
                    }
                });
        ;
        stringRequest.setTag("updateMasterlinesDetails"); // tag of request for volley lib
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);

    }

    AsyncDBUpdateData SchedMasterlinesDetailsAsyncDB;

    /**
     * Called after every finished item and once after comparing; does nothing until the counter
     * reads zero. Example: 3 queued, one network error leaves 2 with 1 failed; when both tasks end
     * the count is 0 and the failure branch runs.
     */
    private void ckeckUpdateProcess() {
        if (numberOfItemsToUpdate == 0) {
            // On failure the last-updated values are left alone and the next try is two hours
            // away.
            if (numberOfItemsFailedToUpdate > 0) {

                EsavlUpdateEvents event = new EsavlUpdateEvents();
                event.setFailed(true);
                EventBus bus = EventBus.getDefault();
                bus.post(event);


                setAlarmForEsavlUpdater(false);
                LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL failed to update one entity at least");
            } else {
                // Posted only when differences were found; a run with nothing to change still
                // records the time and schedules tomorrow.
                if (needsUpdate) {
                    EsavlUpdateEvents event = new EsavlUpdateEvents();

                    event.setUpdatedAndCompleted(true);
                    EventBus bus = EventBus.getDefault();
                    bus.post(event);

                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL updated successfully!");
                }

                // Stores both the exact millisecond time and the current day value from
                // DateHelpers.
                LocalPrefs.setLast_updated_at_DateTime(new Date().getTime(), context);
                LocalPrefs.setLast_updated_at(DateHelpers.getCurrentDay(),context);

                this.setAlarmForEsavlUpdater(true);
            }


            Log.d(TAG, "numberOfItemsFailedToUpdate: " + numberOfItemsFailedToUpdate);
            // Every completed run ends the service here; the registered alarm starts a new one.
            stopSelf();
        }

    }






    /*
    * ALARMMANAGER METHODS
    * */


    private void registerExactAlarm(PendingIntent alarmIntent,long delayInMilis){

        // Picks the alarm call by API level: set before KitKat, setExact from KitKat up to M, and
        // setExactAndAllowWhileIdle from M on, which may fire while the device is idle. RTC_WAKEUP
        // wakes the device at that wall-clock time.
        int SDK_INT = Build.VERSION.SDK_INT;

        AlarmManager alarmMgr;

        alarmMgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        //truncate to whole seconds
        long timeToSetInMillis = System.currentTimeMillis()+delayInMilis;
        // Integer division drops the milliseconds: 12345678 becomes 12345000.
        timeToSetInMillis = timeToSetInMillis/1000 * 1000;
        if(SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, timeToSetInMillis, alarmIntent);
        } else if(Build.VERSION_CODES.KITKAT <= SDK_INT && SDK_INT < Build.VERSION_CODES.M) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeToSetInMillis, alarmIntent);
        } else if (SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeToSetInMillis, alarmIntent);
        }

    }



    /**
     * false schedules 120 minutes ahead. true aims for a random hour from 4 to 11 and minute from
     * 1 to 59, today if it is before 04:00, otherwise tomorrow. Example: at 02:30 with hour 6 and
     * minute 15 the gap is 225 minutes, logged as 3 hours and 45 mins.
     */
    public void setAlarmForEsavlUpdater(boolean setOnceNextDay) {




        long alarmInMinutes = 120L;
        if (setOnceNextDay){
            Date today = new Date();
            Date alarm_date = new Date();

            Log.d(TAG, String.valueOf(today.getHours()));
            // getHours is never negative, so only the < 4 test decides between today and tomorrow.
            if (today.getHours() < 4 && today.getHours() >= 0) {
                alarm_date =  today;
            } else {
                alarm_date.setDate(alarm_date.getDate() + 1);
            }
            //it won't search for changes before 4am and after 11am
            alarm_date.setHours(NumbersHelper.randomBetween(4,11));

            alarm_date.setMinutes(NumbersHelper.randomBetween(1,59));

            // The result is used as minutes: it feeds alarmInMinutes and the later
            // minutes-to-milliseconds conversion.
            long dif = DateHelpers.dateDifferenceFrom(alarm_date);
            alarmInMinutes=dif;
        }

        // No extras are added, so a run started by the alarm is automatic: neither manual nor
        // check-only.
        Intent intent = new Intent(context, EsavlUpdater.class);

        // The same request code and an equal intent give back the same PendingIntent, so each call
        // replaces any alarm already set instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        // Minutes to milliseconds: 120 minutes becomes 60 * 120 * 1000 = 7200000 ms.
        registerExactAlarm(alarmIntent,60L*alarmInMinutes*1000L);

        long hours = (alarmInMinutes /60L);
        long minutes = (alarmInMinutes  % 60L);


        LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(),"ESAVL alarm set in " + String.valueOf(hours) + " hours and " + String.valueOf(minutes) + " mins");

        // Every scheduling posts completed, including after a successful update that already
        // posted updatedAndCompleted.
        EsavlUpdateEvents event = new EsavlUpdateEvents();
        event.setCompleted(true);
        EventBus bus = EventBus.getDefault();
        bus.post(event);

    }



    /*
    * ASYNC TASK UPDATE ROUTINES
    * */
    private class AsyncDBUpdateData extends AsyncTask<Object, String, String> {


        /**
         * One task per downloaded table: it holds the raw body and the version record, writes in
         * doInBackground, and reports completion back on the main thread.
         */
        Context context;
        UVersions version;
        String res;
        private WeakReference<Context> activityWeakRef;
        private DatabaseManager db;
        ApplicationController appControl;

        /**
         * version is the record saved after a successful write, so its stamp becomes the new local
         * stamp for that table.
         */
        private AsyncDBUpdateData(Context context, UVersions version, String res) {
            this.activityWeakRef = new WeakReference<>(context);
            this.appControl = ApplicationController.getInstance(null);
            this.version = version;
            this.res = res;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database handle is fetched on the main thread just before doInBackground uses
            // it.
            db = DatabaseManager.getInstance(this.context);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (db != null)
                db.close();
            // A cancelled task counts as finished but not as failed.
            numberOfItemsToUpdate--;
            ckeckUpdateProcess();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (db != null)
                db.close();
            // onPostExecute runs on the main thread, the same thread as the Volley callbacks, so
            // counter changes and the completion check happen in one place.
            numberOfItemsToUpdate--;
            ckeckUpdateProcess();

        }

        @Override
        protected String doInBackground(Object... params) {

            try {

                // Same names as in compareLocalVersionsWithWeb plus SCHED_LINE_CATS; a name
                // matching no branch leaves succeed true and still saves the version.
                String tableName = version.getDescr();

                boolean succeed = true;
                if (tableName.compareTo("LINES") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateLines(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                } else if (tableName.compareTo("STOPS") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateStops(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                } else if (tableName.compareTo("ROUTES") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateRoutes(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                } else if (tableName.compareTo("ROUTE STOPS") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateRouteStops(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }


                else if (tableName.compareTo("MASTERLINES") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateMASTERLINES(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }


                else if (tableName.compareTo("MASTERLINES_DETAIL") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateMASTERLINESDetails(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }


                else if (tableName.compareTo("SCHED_CATS") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateSchedCats(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }


                else if (tableName.compareTo("SCHED_SERIES") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateSchedSeries(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }



                else if (tableName.compareTo("SCHED_ENTRIES") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateSchedEntries(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }

                else if (tableName.compareTo("SCHED_LINE_CATS") == 0) {
                    Log.d(TAG, "Start insert data for: " + tableName);
                    succeed = db.insertOrUpdateSchedLineCats(res);
                    Log.d(TAG, "End insert data for: " + tableName);
                }


                // The version is saved only after a successful insert, so a failed table keeps its
                // old stamp and is downloaded again next run.
                if (succeed) {
                    db.updateUVersions(version);
                } else {
                    LocalPrefs.addESAVL_UPDATE_LOG(getApplicationContext(), "ESAVL FAILED TO UPDATE " + version.getDescr());
                    numberOfItemsFailedToUpdate++;

                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
                // Any exception while writing counts as a failure and skips saving the version.
                numberOfItemsFailedToUpdate++;
            }
            // onPostExecute ignores this value; failures are reported only through the shared
            // counter.
            return "Executed";
        }
    }


}
