/*
 * Checks the news section of the home screen. The first test waits for three items and lays the
 * list out so that rows exist. It taps the first item and draws frames until the sliding panel
 * expands with the item's title and text; back collapses the panel. After the server class is
 * stopped through reflection, a second tap must expand the panel again, and two more backs return
 * to FragmentHome. The second test leaves the section before the reply arrives and expects the
 * home fragment to stay.
 */
package fenteza.transport.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.ui.activity.ActivityHome;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentNewsListTest extends AppTestCase {

    @Test
    public void newsAreListedAndATapShowsTheItemInThePanel() throws Exception {
        final ActivityHome home = phone.start(ActivityHome.class, new Intent());
        home.changeFragment(5);
        // until is used here for its return value, an activity whose PageList is read once its
        // adapter holds three items.
        final ListView list = (ListView) phone.until(new Callable<Boolean>() {
            public Boolean call() {
                ListView l = (ListView) home.findViewById(R.id.PageList);
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 3;
            }
        }).findViewById(R.id.PageList);
        // Measuring and laying out the list at 480 by 800 creates its row views; without this,
        // getChildAt(0) would have no row to read or to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Holiday timetables", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // The fragment is captured before the tap so that both callables can poll its panel state.
        final FragmentNewsList news = (FragmentNewsList) home.getFragmentManager().findFragmentById(R.id.container);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Callable<Boolean> expanded = new Callable<Boolean>() {
            public Boolean call() {
                drawFrame(home);
                // Each poll first draws a frame, because the panel only advances its slide when
                // the window is drawn.
                return news.favoritesSlidingLayer.isPanelExpanded();
            }
        };
        phone.until(expanded);
        String shown = ((TextView) home.findViewById(R.id.news_content)).getText().toString();
        assertTrue(shown, shown.contains("Holiday timetables") && shown.contains("During the holidays the Sunday - holiday timetables apply.")
                && shown.contains("all lines run the Sundays - holidays timetables"));

        Callable<Boolean> collapsed = new Callable<Boolean>() {
            public Boolean call() {
                drawFrame(home);
                return !news.favoritesSlidingLayer.isPanelExpanded();
            }
        };
        home.onBackPressed();
        phone.until(collapsed);
        // the item is kept: with the server gone, a second tap still shows it
        Class.forName("OasthServer").getMethod("stop").invoke(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.until(expanded);

        home.onBackPressed();
        phone.until(collapsed);
        // The first back only collapses the panel; this second back leaves the section for the
        // home fragment.
        home.onBackPressed();
        phone.settle(100);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void leavingBeforeTheNewsArriveStaysOnTheHomeScreen() throws Exception {
        ActivityHome home = phone.start(ActivityHome.class, new Intent());
        home.changeFragment(5);
        // Executing the transaction here starts the fragment before back is pressed, so the reply
        // can only arrive after the section is gone.
        home.getFragmentManager().executePendingTransactions(); // the news are asked for
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        phone.settle(1000); // the server answers meanwhile
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    /** What the phone's screen does each frame: time passes and the window is drawn, so the panel slides. */
    private static void drawFrame(ActivityHome home) {
        // 16 ms is about one frame at 60 frames per second; the decor view is then drawn into an
        // offscreen bitmap of the same 480 by 800 size that the list was laid out at.
        SystemClock.sleep(16);
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }
}
