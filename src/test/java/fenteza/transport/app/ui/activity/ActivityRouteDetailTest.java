/*
 * Opens the route detail of the filled database's first master line. It checks the first-time hint
 * overlay and the favourites text, and that the tabs move the pager, with the second page listing
 * ten stops. It also checks that the favourite menu item toggles the star with a toast each way,
 * and that the hint is not added again on a second opening.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import oasth.mobile.transport.R;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityRouteDetailTest extends AppTestCase {

    private ActivityRouteDetail open(MasterLine ml) throws Exception {
        // The same master line goes in under two extras, and actionToTake names the showTimetables
        // mode.
        ActivityRouteDetail detail = phone.start(ActivityRouteDetail.class, new Intent()
                .putExtra("showTimetables", ml).putExtra("actionToTake", "showTimetables").putExtra("showSpecificLine", ml));
        // Advancing the main looper a full second lets the delayed hint attach before the screen
        // settles.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the phone's clock runs: the hint's delays pass
        phone.settle(300);
        return detail;
    }

    /**
     * The hint counts as shown only when it is the last child added to the window's decor view.
     */
    private static boolean hinted(ActivityRouteDetail detail) {
        ViewGroup decor = (ViewGroup) detail.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1) instanceof MaterialShowcaseView;
    }

    @Test
    public void tabsStarAndHintOfAMasterLine() throws Exception {
        final DatabaseManager db = filled();
        final MasterLine ml = db.getMasterLine().get(0); // 31

        final ActivityRouteDetail detail = open(ml);
        assertTrue(hinted(detail));
        assertTrue(Phone.texts(detail).contains(detail.getString(R.string.add_route_to_favorites)));

        // The tab strip's first child holds one view per tab; clicking child 1 must move the pager
        // to page 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, detail.pager.getCurrentItem());
        // The stops list is looked up in the pager's second child and only read once its adapter
        // reports ten rows.
        final ListView stops = (ListView) detail.pager.getChildAt(1).findViewById(R.id.listView_stops);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return stops.getAdapter() != null && stops.getAdapter().getCount() == 10; // route 311
            }
        });
        assertTrue(Phone.texts(detail).contains("VARDARIS"));
        tabs.getChildAt(2).performClick();
        assertEquals(2, detail.pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, detail.pager.getCurrentItem());

        // add_fav toggles: the first click stores the line as a favourite, the second removes it,
        // and each shows its own toast.
        shadowOf(detail).clickMenuItem(R.id.add_fav);
        assertTrue(db.getMasterLineById(ml.getID()).isFavorite());
        assertEquals(detail.getString(R.string.favorites_added), ShadowToast.getTextOfLatestToast());
        shadowOf(detail).clickMenuItem(R.id.add_fav);
        assertFalse(db.getMasterLineById(ml.getID()).isFavorite());
        assertEquals(detail.getString(R.string.favorites_deleted), ShadowToast.getTextOfLatestToast());

        // Opening the same line again must not add the hint, since it was shown once already.
        assertFalse(hinted(open(ml)));
    }
}
