/*
 * Keeps a single app-wide Volley RequestQueue that getInstance creates lazily. Requests are fed in
 * through addToRequestQueue, and cancel drops every queued request carrying a given tag. The queue
 * runs over a HurlStack whose URL rewriter swaps the ApplicationController.WebServer prefix for
 * the server named in a system property.
 */
package fenteza.transport.app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import fenteza.transport.app.application.ApplicationController;

/**
 * The one Volley RequestQueue of the app. When the system property "oasth.server" is set,
 * requests to ApplicationController.WebServer go to that server instead.
 */
public class volleyRequestSingletton {

    private static volleyRequestSingletton mInstance;
    private RequestQueue mRequestQueue;

    private volleyRequestSingletton(Context context) {
        // Builds the queue on the application context, so it outlives the Activity that first
        // asked for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getProperty("oasth.server");
                if (server != null && originalUrl.startsWith(ApplicationController.WebServer)) {
                    // Only the prefix is replaced and the path and query are kept: WebServer +
                    // "x?y=1" becomes server + "x?y=1". The property is read on every request, so
                    // setting it later still takes effect.
                    return server + originalUrl.substring(ApplicationController.WebServer.length());
                }
                return originalUrl;
            }
        }));
    }

    /**
     * Synchronized so two threads cannot build two queues. Only the context of the first call is
     * used; later ones are ignored.
     */
    public static synchronized volleyRequestSingletton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new volleyRequestSingletton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public void cancel(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
