package fenteza.transport.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenteza.transport.app.ui.activity.SplashActivity;

/**
 * The start: launches the app as its launcher icon does, lets it settle and prints the screen it ends on.
 * mvn -q test -Dtest=Launch -Doasth.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Asserts nothing: it only prints. It is no AppTestCase, so the server comes from
     * -Doasth.server alone.
     */
    @Test
    public void launch() throws Exception {
        Phone phone = new Phone();
        phone.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // settle runs the full time even if the app is quiet sooner. The default is 8000 ms,
        // changed with -Dlaunch.millis.
        Activity screen = phone.settle(Long.getLong("launch.millis", 8000L));
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println("title: " + screen.getActionBar().getTitle());
        System.out.println("subtitle: " + screen.getActionBar().getSubtitle());
        for (String text : Phone.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
