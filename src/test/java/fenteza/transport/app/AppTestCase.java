package fenteza.transport.app;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import de.greenrobot.event.EventBus;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.services.EsavlUpdater;

/**
 * Runs each test on a fresh app: the stand-in OASTH server in-process, "oasth.server" pointing at it,
 * and the app's singletons made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final List<Object> events = new ArrayList<Object>();
    protected final Phone phone = new Phone();
    private TimeZone zone;

    /**
     * The singletons are cleared first so each test builds new ones, not ones left over from an
     * earlier test.
     */
    @Before
    public void startServer() throws Exception {
        reset(DatabaseManager.class, "instance");
        reset(volleyRequestSingletton.class, "mInstance");
        // OasthServer is in the unnamed package, which a named package cannot import, so it is
        // reached by reflection. Port 0 lets the system pick a free port, which start returns.
        int port = (Integer) Class.forName("OasthServer").getMethod("start", int.class).invoke(null, 0);
        System.setProperty("oasth.server", "http://127.0.0.1:" + port);
        // Registered so onEvent records every event posted during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() throws Exception {
        // The default zone is restored only when noon() changed it.
        if (zone != null) {
            TimeZone.setDefault(zone);
        }
        EventBus.getDefault().unregister(this);
        Class.forName("OasthServer").getMethod("stop").invoke(null);
    }

    /** Sets the phone's clock to noon of a day, by its time zone, for the test: the day lines run, the night line 78N does not. */
    protected void noon() {
        zone = TimeZone.getDefault();
        // Minutes to add to the UTC time of day to reach 12:00. At 09:30 UTC (570) this gives (720
        // - 570 + 1440) % 1440 = 150, which is GMT+02:30.
        long off = (720 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440;
        // Above 720 it wraps to a negative offset, keeping it within -719..720. At 23:00 UTC
        // (1380) 780 becomes -660, which is GMT-11:00.
        off = off > 720 ? off - 1440 : off;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    /** Points the app at a server of the test's own: each request counts down asked, waits for answer, then gets the body. */
    protected static HttpServer serve(final String body, final CountDownLatch asked, final CountDownLatch answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.countDown();
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, body.length());
                exchange.getResponseBody().write(body.getBytes());
                exchange.close();
            }
        });
        server.start();
        System.setProperty("oasth.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Lets EsavlUpdater fill the database from the stand-in server. */
    protected DatabaseManager filled() throws Exception {
        // Robolectric only records startService, so the service is built and started here
        // directly.
        Robolectric.buildService(EsavlUpdater.class, new Intent().putExtra("manual", true)).create().startCommand(0, 1);
        untilUpdated();
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the phone until EsavlUpdater has filled the database from the stand-in server. */
    protected void untilUpdated() throws Exception {
        // Fails after Phone's 60-second limit.
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                for (Object e : events) {
                    if (e instanceof EsavlUpdateEvents && ((EsavlUpdateEvents) e).isUpdatedAndCompleted()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * A parameter of type Object makes EventBus deliver every event here. JUnit makes a new
     * instance per test, so the list starts empty each time.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Clears a static field so the next getInstance builds a new object.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
