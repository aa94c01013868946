/*
 * Builds the server URLs the app fetches, and sends the add and delete requests for arrival
 * reminders. Every URL goes through url, which puts the language and act into the path and opens a
 * query string, so callers can append more parameters with "&". addReminder and deleteReminders
 * fill a form map and hand it to post. post queues a Volley POST and reports the outcome as an
 * ArrivalReminderSentEvents on the EventBus.
 */
package fenteza.transport.app.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.ArrivalReminderSentEvents;
import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.News;
import utils.MyUtils;

/**
 * The URLs of the OASTH server's acts, and the reminder requests.
 */
public class Api {

    private static final String TAG = "Api";

    /**
     * Shape: server/lang/api/act/[p1/]?a=1, where the fixed a=1 opens the query so later
     * parameters join with "&". Example: lang "en", act "getNews", p1 "12" gives WebServer +
     * "/en/api/getNews/12/?a=1"; with p1 null the p1 segment is dropped.
     */
    private static String url(String lang, String act, String p1) {
        return ApplicationController.WebServer + "/" + lang + "/api/" + act + "/" + (p1 == null ? "" : p1 + "/") + "?a=1";
    }

    public static String getNewsListURL(String lang) {
        return url(lang, "getNewsList", null);
    }

    public static String getNews(String lang, News news) {
        return url(lang, "getNews", String.valueOf(news.getN_code()));
    }

    public static String getSchedules(String lang, int routeId, int p2, String p3) {
        // routeId goes in the path, p2 and p3 after a=1, e.g. .../getSchedules/5/?a=1&p2=1&p3=x.
        return url(lang, "getSchedules", String.valueOf(routeId)) + "&p2=" + p2 + "&p3=" + p3;
    }

    public static String getEsavlDirections(EsavlDirectionsRequest request) {
        // The request's own locale wins; without one, the language is "en" when MyUtils.isNotGreek
        // is true, else "el".
        String lang = request.getLocale() != null ? request.getLocale() : (MyUtils.isNotGreek() ? "en" : "el");
        return url(lang, "getEsavlDirections", null)
                + "&start_lat=" + request.getStart().getLatitude() + "&start_lng=" + request.getStart().getLongitude()
                + "&end_lat=" + request.getEnd().getLatitude() + "&end_lng=" + request.getEnd().getLongitude()
                + "&maxwalk=" + request.getMaxwalk() + "&method=" + request.getMethod() + "&ptype=" + request.getPtype()
                + "&isDepartureTime=" + request.getIsDepartureTime() + "&routing_time=" + request.getRouting_time();
    }

    public static void addReminder(final ArrivalReminder reminder, Context context) {
        // Every value is sent as a form string; day is joined with commas, so days 1 and 3 go as
        // "1,3".
        Map<String, String> params = new HashMap<String, String>();
        params.put("reminder_unique", reminder.getReminder_unique());
        params.put("pntoken", String.valueOf(reminder.getPntoken()));
        params.put("platform", String.valueOf(reminder.getPlatform()));
        params.put("stop_id", String.valueOf(reminder.getStop().getSTOP_ID()));
        params.put("route_id", String.valueOf(reminder.getRoute().getROUTE_ID()));
        params.put("hour", String.valueOf(reminder.getHour()));
        params.put("minute", String.valueOf(reminder.getMinute()));
        params.put("minutes_before", String.valueOf(reminder.getMinutes_before()));
        params.put("day", TextUtils.join(",", reminder.getDay()));
        // false marks an add, so the reply is parsed for the server's id.
        post(context, "addReminder", params, reminder, false);
    }

    public static void deleteReminders(final ArrivalReminder reminder, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reminder_unique", reminder.getReminder_unique());
        // Only reminder_unique identifies the reminder to delete; true skips parsing the reply.
        post(context, "deleteReminders", params, reminder, true);
    }

    /**
     * Sends the reminder request and posts ArrivalReminderSentEvents on the main thread:
     * with the reminder when the server took it, with none when it failed.
     */
    private static void post(Context context, String act, final Map<String, String> params, final ArrivalReminder reminder, final boolean isDelete) {
        // The URL language is chosen the same way getEsavlDirections chooses it when no locale is
        // given.
        StringRequest request = new StringRequest(Request.Method.POST, url(MyUtils.isNotGreek() ? "en" : "el", act, null),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        ArrivalReminderSentEvents event = new ArrivalReminderSentEvents();
                        // isDeletedEvent tells listeners whether this event answers an add or a
                        // delete.
                        event.setIsDeletedEvent(isDelete);
                        try {
                            if (!isDelete) {
                                // For an add, the body must be a JSON object holding
                                // mobileapp_arrival_reminder_id, which is stored on the same
                                // reminder object the caller passed.
                                reminder.setMobileapp_arrival_reminder_id(new JSONObject(res).getInt("mobileapp_arrival_reminder_id"));
                            }
                            // Reached only when parsing succeeded or was skipped, so an unparsable
                            // reply leaves the event without a reminder, the same as a failed
                            // request.
                            event.setReminder(reminder);
                        } catch (JSONException e) {
                            Log.d(TAG, e.toString());
                        }
                        EventBus.getDefault().post(event);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "reminder request failed " + error);
                        ArrivalReminderSentEvents event = new ArrivalReminderSentEvents();
                        event.setIsDeletedEvent(isDelete);
                        // Same event shape as a failed parse: isDeletedEvent set, no reminder.
                        EventBus.getDefault().post(event);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these as the POST body.
                return params;
            }
        };
        // Only queued here: post returns before the server answers.
        volleyRequestSingletton.getInstance(context).addToRequestQueue(request);
    }
}
