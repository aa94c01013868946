/*
 * Checks how DatabaseManager loads tables, answers queries, and keeps favourites, recent searches
 * and version counters, on a Robolectric SQLite database. AppTestCase clears the DatabaseManager
 * singleton before each test, so each test gets a new instance. The helpers build tuple text that
 * the insertOrUpdate methods take whole. Tests read the results back through the getters, through
 * raw row counts and, in two places, through MyDatabase, to check that both classes give the same
 * answer.
 */
package fenteza.transport.app.model.data;

import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseManagerTest extends AppTestCase {

    private DatabaseManager db;

    @Before
    public void open() {
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts rows straight from SQLite, independent of the manager's own queries.
     */
    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** Tuple text as the updater hands it over: "(..),(..),..", one stop per id, in insertOrUpdateStops' column order. */
    private static String stops(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            sb.append(sb.length() == 0 ? "" : ",").append("(").append(i).append(",'").append(i)
                    .append("','Στάση ").append(i).append("','Stop ").append(i)
                    .append("','Οδός','Street',90.5,22.9,40.6,1,0,'','')");
        }
        return sb.toString();
    }

    /**
     * Six columns per route; the second is the line id, 1 for every route built here.
     */
    private static String routes(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            sb.append(sb.length() == 0 ? "" : ",").append("(").append(i).append(",1,'Δ").append(i)
                    .append("','R").append(i).append("',1,12.5)");
        }
        return sb.toString();
    }

    @Test
    public void insertOrUpdateReplacesTheTableInChunksOf499() {
        // The second call must replace the first rather than add to it: stops 5001 to 5003 are
        // gone afterwards. Its 1200 rows take three chunks of 499, 499 and 202.
        assertTrue(db.insertOrUpdateStops(stops(5001, 5003)));
        assertTrue(db.insertOrUpdateStops(stops(1, 1200)));
        assertEquals(1200, count("Stops"));
        assertEquals("Stop 1200", db.getStop(1200).getSTOP_DESCR());
        // A missing stop still gives a Stops object, only with no description.
        assertEquals(null, db.getStop(5001).getSTOP_DESCR());

        assertTrue(db.insertOrUpdateRoutes(routes(1, 1200)));
        assertEquals(1200, count("Routes"));
        // Exactly one full chunk of 499 rows, and the earlier 1200 are replaced again.
        assertTrue(db.insertOrUpdateRoutes(routes(2001, 2499)));
        assertEquals(499, count("Routes"));
    }

    @Test
    public void badTupleTextKeepsTheOldRows() {
        assertTrue(db.insertOrUpdateRoutes(routes(1, 3)));
        // the malformed tuple sits in the second chunk: the first 499 rows were already inserted
        String bad = routes(10, 600).replace("(550,1,'Δ550','R550',1,12.5)", "(550,1,'Δ550')");
        // Routes 10 to 600 are 591 rows; route 550 is the 541st, inside the second chunk. The
        // whole load must fail and the table keep its 3 routes, so the inserted first chunk may
        // not stay.
        assertFalse(db.insertOrUpdateRoutes(bad));
        // An unclosed tuple fails too, leaving Stops empty.
        assertFalse(db.insertOrUpdateStops("(1,'1','x'"));
        assertEquals(3, count("Routes"));
        assertEquals(0, count("Stops"));
    }

    private void twoLines() {
        // Fourteen zero columns close each line tuple after its id, code and two descriptions.
        String days = ",0,0,0,0,0,0,0,0,0,0,0,0,0,0)";
        assertTrue(db.insertOrUpdateLines("(1,'01','Α','A'" + days + ",(2,'02','Β','B'" + days));
    }

    @Test
    public void linesAndRoutesOfALineInTwoMasterLinesComeOnce() {
        twoLines();
        assertTrue(db.insertOrUpdateMASTERLINESDetails("(1,10,1,1),(2,11,1,0),(3,11,2,1)"));
        assertTrue(db.insertOrUpdateRoutes("(100,1,'Μ','Out',1,5),(101,1,'Ε','Back',2,5),(200,2,'Μ','Out',1,5)"));
        db.insertFavorite(2, 1);
        db.insertFavorite(2, 1);

        List<Integer> lines = new ArrayList<Integer>();
        for (Lines l : db.getLines()) {
            lines.add(l.getLINE_ID());
        }
        assertEquals(Arrays.asList(1, 2), lines);

        List<Integer> routes = new ArrayList<Integer>();
        for (Routes r : db.getRoute(1, -1)) {
            routes.add(r.getROUTE_ID());
        }
        assertEquals(Arrays.asList(100, 101), routes);
        assertEquals(1, db.getRoute(-1, 101).size());
    }

    @Test
    public void aStopServedBySeveralRoutesKeepsThemAll() {
        twoLines();
        assertTrue(db.insertOrUpdateMASTERLINESDetails("(1,10,1,1),(2,10,2,0)"));
        assertTrue(db.insertOrUpdateRoutes("(100,1,'Μ','Out',1,5),(200,2,'Μ','Out',1,5)"));
        // Route stops are (id, route, stop, order): stop 7 lies on routes 100 and 200, stop 8 on
        // route 200 only.
        assertTrue(db.insertOrUpdateRouteStops("(1,100,7,1),(2,200,7,3),(3,200,8,4)"));

        assertEquals(2, db.getRoutes(Arrays.asList(7, 8)).get(7).size());
        assertEquals(2, new MyDatabase(RuntimeEnvironment.getApplication()).getRoutes(Arrays.asList(7, 8)).get(7).size());
    }

    @Test
    public void timetableOfALineThatIsNotTheMasterTakesEachDirectionsOwnLine() {
        twoLines();
        assertTrue(db.insertOrUpdateMASTERLINESDetails("(1,10,1,1),(2,10,2,0)"));
        assertTrue(db.insertOrUpdateSchedSeries("(1,1,10)"));
        // the first row goes out with line 01 and comes back with 02, the second the other way round
        assertTrue(db.insertOrUpdateSchedEntries("(1,1,1,1,1,0,'22:00','22:40',2,0,'23:30','00:10',1),"
                + "(2,1,1,2,2,0,'23:00','23:40',1,0,'22:30','23:10',2)"));

        assertEquals("23:00", db.getSchedulesIcludeLine(1, 10, 1, db.getLine(2)).get(0).getSde_start1());
        List<Schedules> back = db.getSchedulesIcludeLine(1, 10, 2, db.getLine(2));
        assertEquals(1, back.size());
        assertEquals("23:30", back.get(0).getSde_start1());
    }

    @Test
    public void schedulesCatsKeepThisMonthAndMarkToday() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, which matches the index the 1 is placed at.
        String month = bits(12, now.get(Calendar.MONTH));
        // DAY_OF_WEEK is 1 on Sunday, so index 0 is Sunday. On a Tuesday bits gives 0010000, and
        // the swap through 'x' gives 1101111: valid every day but today. Swapping the digits
        // directly would turn them all into the same digit.
        String notToday = bits(7, now.get(Calendar.DAY_OF_WEEK) - 1).replace('1', 'x').replace('0', '1').replace('x', '0');
        String notMonth = month.replace('1', 'x').replace('0', '1').replace('x', '0');
        // 1: this month, not today; 2: this month, every day (sorts after 1 by sdc_weekvalid, so only the app's
        // sort puts it first); 3: not this month; 4: another master line
        assertTrue(db.insertOrUpdateSchedCats("(1,'Καθημερινές','Weekdays','" + notToday + "','" + month + "'),"
                + "(2,'Πάντα','Always','1111111','" + month + "'),"
                + "(3,'Καλοκαίρι','Summer','1111111','" + notMonth + "'),"
                + "(4,'Άλλη','Other','1111111','111111111111')"));
        assertTrue(db.insertOrUpdateSchedLineCats("(7,1,''),(7,2,''),(7,3,''),(8,4,'')"));

        List<SchedulesCats> cats = db.getSchedulesCats(7);
        // Category 3 is out for this month and category 4 for the master line; getCd is 1 for the
        // category valid today, 0 for the other.
        assertEquals(2, cats.size());
        assertEquals(2, cats.get(0).getSdc_code());
        assertEquals(1, cats.get(0).getCd());
        assertEquals(1, cats.get(1).getSdc_code());
        assertEquals(0, cats.get(1).getCd());
    }

    private static String bits(int length, int one) {
        char[] c = new char[length];
        Arrays.fill(c, '0');
        c[one] = '1';
        return new String(c);
    }

    @Test
    public void favouriteStopIsFlaggedUntilDeleted() {
        assertTrue(db.insertOrUpdateStops(stops(7, 8)));
        assertTrue(db.insertOrUpdateRouteStops("(1,100,7,1),(2,100,8,2)"));
        assertFalse(db.getStop(7).isFavorite());

        // Type 1 is a stop favourite and type 2 a line favourite, so stop 8 stays unflagged even
        // though a favourite with id 8 exists.
        assertTrue(db.insertFavorite(1, 7));
        assertTrue(db.insertFavorite(2, 8));
        assertTrue(db.getStop(7).isFavorite());
        assertFalse("a line favourite is no stop favourite", db.getStop(8).isFavorite());
        List<Stops> favourites = new MyDatabase(RuntimeEnvironment.getApplication()).getFavoritesStops();
        assertEquals(1, favourites.size());
        assertEquals(7, favourites.get(0).getSTOP_ID());

        assertTrue(db.deleteFavorite(1, 7));
        assertFalse(db.getStop(7).isFavorite());
        // Deleting a favourite that is already gone returns false.
        assertFalse(db.deleteFavorite(1, 7));
    }

    @Test
    public void recentSearchesKeepTheNewestFive() {
        // "f" comes twice: the second insert must move it to the front, not add a new entry;
        // itemId holds the keyword's char code.
        for (String k : new String[] {"a", "b", "c", "d", "e", "f", "g", "f"}) {
            SearchResults r = new SearchResults();
            r.setKeyword(k);
            r.setItemId(k.charAt(0));
            assertTrue(db.insertSearchRecent(r));
        }
        List<String> keywords = new ArrayList<String>();
        for (SearchResults r : db.getSearchRecent()) {
            keywords.add(r.getKeyword());
        }
        // Newest first and five kept: a and b drop out, and the older f is replaced.
        assertEquals(Arrays.asList("f", "g", "e", "d", "c"), keywords);
        assertEquals('g', db.getSearchRecent().get(1).getItemId());
    }

    @Test
    public void uVersionsAreUpdatedByNameAndSummed() {
        assertEquals(0, db.getUVersionsNumber());
        assertTrue(db.updateUVersions("STOPS", 5));
        UVersions lines = new UVersions();
        lines.setDescr("LINES");
        lines.setLASTUPDATE(7);
        assertTrue(db.updateUVersions(lines));
        // Updating by name overwrites the value: LINES ends at 8, not 15, so the sum is 5 + 8 =
        // 13.
        assertTrue(db.updateUVersions("LINES", 8));
        // An unknown name updates nothing and adds no row.
        assertFalse(db.updateUVersions("NO SUCH TABLE", 100));
        assertEquals(13, db.getUVersionsNumber());
        for (UVersions v : db.getUVersions()) {
            if (v.getDescr().equals("STOPS")) {
                assertEquals(5, v.getLASTUPDATE());
            }
        }
    }
}
