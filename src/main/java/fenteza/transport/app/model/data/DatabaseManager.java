/*
 * Reads and rewrites the app's bundled SQLite transit data: stops, lines, master lines, routes,
 * route stops, timetables and their categories, favorites, search history and per-table update
 * versions. One shared instance, obtained through getInstance, builds each query with
 * SQLiteQueryBuilder and maps cursor rows by column position onto model objects. It swaps in the
 * _ENG text column when MyUtils.isNotGreek() is true and that value exists. Most methods bracket
 * their work with openDatabase and closeDatabase, and several nest: getRoutes calls getRoute,
 * which calls getRouteStop, which calls getStop once per stop. The insertOrUpdate methods replace
 * a whole table inside one transaction from a string of value tuples, inserting up to 499 rows per
 * statement.
 */
package fenteza.transport.app.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import utils.MyUtils;

public class DatabaseManager extends MySQLiteAssetHelper {

	/**
	 * File name handed to the helper superclass; the asset-backed helper opens this database file.
	 */
	private static final String DATABASE_NAME = "data.db";
	/**
	 * Schema version passed to the superclass; getDatabaseVersion returns this same constant to
	 * callers outside the class.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Lazily created by getInstance and then shared by every caller, so all reads and the
	 * open/close bookkeeping go through this single helper.
	 */
	private static DatabaseManager instance;
	/**
	 * Static so that getInstance can assign it before the private constructor runs; the
	 * constructor's super call and getSearchResults both read it.
	 */
	static Context myContext;
	/**
	 * Helper whose nthOccurrence drives the chunked inserts; the constructor replaces it each time
	 * an instance is built.
	 */
	static MyUtils utils;

	/**
	 * Private, so instances come only from getInstance. myContext must already be set when this
	 * runs, because the super call passes it as the helper's context.
	 */
	private DatabaseManager() {

		super(myContext, DATABASE_NAME, null, DATABASE_VERSION);
		utils = new MyUtils();
		appControl = ApplicationController.getInstance(myContext);

	}

	/**
	 * Declares a void return type, so Java treats it as an ordinary method with an empty body, not
	 * as a constructor; building the instance never runs it.
	 */
	public void DatabaseManager() {
		
	}
		
	
	/**
	 * The first call fixes the context and builds the instance; later calls return that instance
	 * and ignore ctx. ctx must be non-null on the first call because getApplicationContext() is
	 * called on it.
	 */
	public static DatabaseManager getInstance(Context ctx) {
		if (instance == null) {
			// Assigned before the constructor call below because the constructor's super call
			// reads myContext. Keeping the application context, not ctx itself, stops the static
			// field from pointing at a short-lived component such as an Activity.
			myContext = ctx.getApplicationContext();
			instance = new DatabaseManager();
		}

		return instance;
	}

	public static int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	private AtomicInteger mOpenCounter = new AtomicInteger();

	/**
	 * Empty body: calling close() on this object does nothing here. The query methods release the
	 * database through closeDatabase instead.
	 */
	public  void  close() {
	}

	/**
	 * Set in the constructor. Its isRoutesMetavashEpistrofh flag makes getRoutes, getRoute and
	 * getSearchResults replace route descriptions with fixed string resources chosen by route
	 * type.
	 */
	ApplicationController appControl;

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Delegates all upgrade handling to the superclass and adds no migration steps of its own.
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Looks up the stop whose STOP_ID equals stop_code. With no match it returns a new Stops with
	 * default fields, never null. With several matching rows, each row overwrites the same object,
	 * so the last one wins.
	 */
	public  Stops getStop(int stop_code) {

		Stops stop = new Stops();
		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The constant "0 _id" fills index 0, so the real columns start at index 1. The
		// getInt/getString indexes below depend on this exact array order.
		String[] sqlSelect = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[Favorites_ID]", "[STOP_HEADING]" };
		// The left join keeps stops that have no favorite. Putting ITEM_TYPE=1 in the ON clause
		// limits the join to stop favorites; lines and master lines use ITEM_TYPE 2 elsewhere in
		// this class.
		String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere = "STOP_ID = " + stop_code;

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				null);

		while (cursor.moveToNext()) {

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			// Greek text is loaded first. The English description and street replace it only when
			// isNotGreek() holds and valueExists accepts the _ENG column.
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			// Heading comes from index 11 and the favorite flag from index 10. Reads go by index,
			// so their order here does not matter, but the indexes must follow sqlSelect.
			stop.setHeading(cursor.getDouble(11));
			// A non-zero Favorites_ID marks the stop as a favorite.
			stop.setFavorite(cursor.getInt(10) != 0);

		}

		cursor.close();

		this.closeDatabase();
		return stop;
	}

	/**
	 * Returns every route that serves STOP_CODE, fully loaded through getRoute, including its stop
	 * list. The cost grows with the number of routes times the stops on each route, because
	 * getRouteStop calls getStop for each stop.
	 */
	public  List<Routes> getRoutes(int STOP_CODE) {

		List<Routes> routes = new ArrayList<Routes>();
		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String str_day = String.valueOf(day);

		String[] sqlSelect = { "DISTINCT RoutesStops.ROUTE_ID" };
		String sqlTables = "RoutesStops  inner join Routes on RoutesStops.route_id=Routes.route_id  inner join Lines on Routes.LINE_ID=Lines.LINE_ID";

		// RoutesStop_Order != 1 leaves out routes on which this stop is the first stop. "(1=1 )"
		// is an always-true term, so removing it does not change the result.
		String sqlWhere = "STOP_ID = " + STOP_CODE + " AND  [RoutesStop_Order] != 1 and (1=1 )";

		String orderBy = "";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			// Passing -1 as the line argument makes getRoute select by ROUTE_ID. The result is a
			// list, so it is appended whole.
			List<Routes> temp = getRoute(-1, cursor.getInt(0));
			routes.addAll(temp);

		}
		cursor.close();
		this.closeDatabase();
		return routes;

	}

	/**
	 * Maps each STOP_ID to the routes passing through it. STOP_CODES must be non-empty: with no
	 * elements stop_codes stays empty, and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public  HashMap<Integer, List<Routes>> getRoutes(List<Integer> STOP_CODES) {

		HashMap<Integer, List<Routes>> arrivingRoutesHash = new HashMap<Integer, List<Routes>>();
		List<Routes> routes = new ArrayList<Routes>();

		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String stop_codes = "";
		for (Integer in : STOP_CODES) {

			// Builds a comma-separated id list for the IN clause, e.g. [12, 40] gives "12,40,"
			// before the trailing comma is removed below.
			stop_codes = stop_codes + in.toString() + ",";
		}
		stop_codes = stop_codes.substring(0, stop_codes.length() - 1);

		// One array element holding two column names expands to two result columns: index 0 is
		// ROUTE_ID and index 1 is STOP_ID.
		String[] sqlSelect = { "ROUTE_ID, STOP_ID " };
		String sqlTables = "ROUTESSTOPS rts";

		String sqlWhere = "STOP_ID in (" + stop_codes + ") ";

		String orderBy = "";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			List<Routes> temp = getRoute(-1, cursor.getInt(0));
			// Get-or-create for the stop's bucket. The put below is needed to store a newly
			// created list; for an existing list it puts back the same object.
			List<Routes> myList = arrivingRoutesHash.get(cursor.getInt(1));
			if (myList == null) {
				myList = new ArrayList<Routes>();
			}
			myList.addAll(temp);
			arrivingRoutesHash.put(cursor.getInt(1), myList);
			routes.addAll(temp);

		}
		cursor.close();
		this.closeDatabase();
		return arrivingRoutesHash;

	}

	/**
	 * Returns departures for schedule category sdc_id and master line ml_id. RouteType is
	 * concatenated into the column names, so RouteType 2 reads sde_start2, joins on sde_line2 and
	 * filters on sde_kp2; only values with matching columns work. It uses getReadableDatabase and
	 * does not call closeDatabase.
	 */
	public  List<Schedules> getSchedulesIcludeLine(int sdc_id, int ml_id,
			int RouteType, Lines line) {

		List<Schedules> lines = new ArrayList<Schedules>();

		SQLiteDatabase db = this.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(1900, Calendar.JANUARY, 1);

		String[] sqlSelect = { "lines.line_id", "lines.line_code",
				"[SchedEntries].sdc_id", "SchedEntries.sde_start" + RouteType };

		String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines on SchedEntries.sde_line"
				+ RouteType + " =lines.line_id";

		// Excludes rows whose sde_kp column is 1, and keeps rows whose start value is neither the
		// text 'null' nor otherwise filtered. Because the start column is named by RouteType, each
		// direction has its own flags.
		String sqlWhere = " [SchedSeries].ml_code=" + ml_id
				+ " and [SchedEntries].sdc_id=" + sdc_id + " and sde_kp"
				+ RouteType + " !=1" + " and (SchedEntries.sde_start"
				+ RouteType + " !=null or SchedEntries.sde_start" + RouteType
				+ " !='null' )";

		// For a non-master line, departures are further limited to that line's id. The id comes
		// from getLine, which throws if the id has no row. RouteType 2 filters on sde_line2; any
		// other value filters on sde_line1.
		if (line != null && !line.isMaster()) {
			Lines line1 = getLine(line.getLINE_ID());
			if (RouteType == 2)
			{
				sqlWhere += "and sde_line2=" + line1.getLINE_ID();
			} else {
				sqlWhere += "and sde_line1=" + line1.getLINE_ID();
			}
		}

		// sde_sort sets the order of the departure list.
		String orderby = "sde_sort";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			Schedules temp = new Schedules();
			temp.setLine_code(cursor.getInt(0));
			temp.setLine_id_gr(cursor.getString(1));

			temp.setSdc_code(cursor.getInt(2));
			// The start time is always stored through setSde_start1, whichever RouteType column it
			// came from.
			temp.setSde_start1(cursor.getString(3));

			lines.add(temp);

		}
		cursor.close();

		return lines;

	}

	/**
	 * Returns at most one Schedules: the next departure after the current time on this master
	 * line, taken from its first schedule category.
	 */
	public  List<Schedules> getSchedules(int ml_id, int RouteType) {

		// Route type 3 is mapped to 1, so those routes read the sde_start1, sde_line1 and sde_kp1
		// columns.
		if (RouteType == 3)
			RouteType = 1;

		List<Schedules> lines = new ArrayList<Schedules>();
		List<Schedules> res = new ArrayList<Schedules>();

		SQLiteDatabase db = this.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The category comes from getSchedulesCats(ml_id), which already drops categories not
		// valid this month and sorts the rest. Only element 0 is used. An empty category list
		// returns an empty result.
		List<SchedulesCats> schedcats = this.getSchedulesCats(ml_id);
		if (schedcats != null && schedcats.size() >= 1) {
			Calendar calendar = Calendar
					.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.clear();
			calendar.set(1900, Calendar.JANUARY, 1);

			String[] sqlSelect = { "lines.line_id", "lines.line_code",
					"[SchedEntries].sdc_id",
					"SchedEntries.sde_start" + RouteType };

			String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines on SchedEntries.sde_line"
					+ RouteType + " =lines.line_id";

			String sqlWhere = " [SchedSeries].ml_code="
					+ ml_id
					+ " and [SchedEntries].sdc_id="
					+ schedcats.get(0).getSdc_code()
					+ " and sde_kp"
					+ RouteType
					+ " !=1"
					+ " and (SchedEntries.sde_start"
					+ RouteType
					+ " !=null or SchedEntries.sde_start" + RouteType + " !='null' )";

			String orderby = "sde_sort";

			qb.setTables(sqlTables);

			Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
					orderby);

			while (cursor.moveToNext()) {
				Schedules temp = new Schedules();
				temp.setLine_code(cursor.getInt(0));
				temp.setLine_id_gr(cursor.getString(1));

				temp.setSdc_code(cursor.getInt(2));
				temp.setSde_start1(cursor.getString(3));

				lines.add(temp);

			}
			cursor.close();
			// find next item
			int minIndex = 0;
			Date now = new Date();

			// Starts as the current date and time. Each row replaces only its hours and minutes,
			// so the seconds and milliseconds from creation time stay in every comparison.
			Date cal = new Date();
			Long diff;
			// Sentinel of 999,999,999 ms, about 11.6 days. Any same-day difference is smaller, so
			// the first positive diff always replaces it.
			Long minDiffence = 999999999L;

			for (int i = 0; i < lines.size(); i++) {
				Schedules item = lines.get(i);
				// Expects start strings like "07:45", giving hour 7 and minute 45. A value without
				// a colon or with non-digits throws NumberFormatException or
				// ArrayIndexOutOfBoundsException.
				int hour = Integer.parseInt(item.getSde_start1().split(":")[0]);
				cal.setHours(hour);

				int min = Integer.parseInt(item.getSde_start1().split(":")[1]);
				cal.setMinutes(min);

				diff = cal.getTime() - now.getTime();
				// Example at 14:20 with starts 14:10, 14:35 and 15:00: the diffs are negative,
				// about +15 min and +40 min. 14:10 is skipped as not positive, and 14:35 is chosen
				// as the smallest positive.
				if (diff > 0 && diff < minDiffence) {
					minDiffence = diff;
					minIndex = i;
				}
			}
			// If no departure is later today, minDiffence keeps the sentinel and minIndex stays 0,
			// so the first entry in sde_sort order is returned. With no rows at all, 0 < 0 fails
			// and the list stays empty.
			if (minDiffence >= 0 && minIndex < lines.size())
				res.add(0, lines.get(minIndex)); // return a one size list
		}
		return res;

	}

	/**
	 * Returns all departures for category sdc_id on master line ml_id, ordered by sde_sort. It
	 * runs the same query as getSchedulesIcludeLine but without the line filter, and also reads
	 * through getReadableDatabase with no closeDatabase call.
	 */
	public  List<Schedules> getSchedules(int sdc_id, int ml_id, int RouteType) {

		List<Schedules> lines = new ArrayList<Schedules>();

		SQLiteDatabase db = this.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(1900, Calendar.JANUARY, 1);

		String[] sqlSelect = { "lines.line_id", "lines.line_code",
				"[SchedEntries].sdc_id", "SchedEntries.sde_start" + RouteType };

		String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines on SchedEntries.sde_line"
				+ RouteType + " =lines.line_id";

		String sqlWhere = " [SchedSeries].ml_code=" + ml_id
				+ " and [SchedEntries].sdc_id=" + sdc_id + " and sde_kp"
				+ RouteType + " !=1" + " and (SchedEntries.sde_start"
				+ RouteType + " !=null or SchedEntries.sde_start" + RouteType
				+ " !='null' )";
		String orderby = "sde_sort";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			Schedules temp = new Schedules();
			temp.setLine_code(cursor.getInt(0));
			temp.setLine_id_gr(cursor.getString(1));

			temp.setSdc_code(cursor.getInt(2));
			temp.setSde_start1(cursor.getString(3));

			lines.add(temp);

		}
		cursor.close();

		return lines;

	}

	/**
	 * Returns departures of one line across every master line that contains it, for category
	 * sdc_id, with duplicate times removed. line must be non-null because getLINE_ID() is called
	 * on it before anything else.
	 */
	public  List<Schedules> getSchedules(int sdc_id, int RouteType,
			Lines line) {

		List<Schedules> lines = new ArrayList<Schedules>();

		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(1900, Calendar.JANUARY, 1);

		String Mlines = "";
		// getMasterLines must return at least one master line. With none, Mlines stays empty and
		// substring(0, -1) throws.
		List<MasterLine> mLines = getMasterLines(line.getLINE_ID());
		for (MasterLine it : mLines) {
			Mlines += it.getID() + ",";

		}
		Mlines = Mlines.substring(0, Mlines.length() - 1);

		// When hasSde_descr1 is false, a constant expression takes the description's place, so
		// index 4 exists in every result and getString(4) below works either way.
		String dsc = "\"\"";
		if (ApplicationController.hasSde_descr1)
			dsc = "SchedEntries.sde_descr" + RouteType;

		String[] sqlSelect = { "lines.line_id", "lines.line_code",
				"[SchedEntries].sdc_id",
				"SchedEntries.sde_start" + RouteType, dsc };

		String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id left join Lines on SchedEntries.sde_line"
				+ RouteType + " =lines.line_id";

		String sqlWhere = " [SchedSeries].ml_code in (" + Mlines + ") "
				+ " and [SchedEntries].sdc_id=" + sdc_id + " and sde_kp"
				+ RouteType + " !=1" + " and (SchedEntries.sde_start"
				+ RouteType + " !=null  or SchedEntries.sde_start" + RouteType
				+ " !='null')";
		if (line != null)
			sqlWhere += " and lines.line_id=" + line.getLINE_ID();

		String orderby = "sde_sort";
		// The sde_sort2 column is used only for RouteType 2 and only when
		// ApplicationController.hasSdeSort2 says it exists; every other case orders by sde_sort.
		if (RouteType == 2 && ApplicationController.hasSdeSort2)
			orderby = "sde_sort2";
		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			Schedules temp = new Schedules();
			temp.setLine_code(cursor.getInt(0));
			temp.setLine_id_gr(cursor.getString(1));

			temp.setSdc_code(cursor.getInt(2));
			temp.setSde_start1(cursor.getString(3));
			temp.setSde_descr1(cursor.getString(4));
			lines.add(temp);

		}
		cursor.close();
		// remove same timetable
		List<Schedules> filtered = new ArrayList<Schedules>();

		// Pairwise check that keeps the first entry in sort order for each pair of sdc_code and
		// start string. Strings are compared exactly, so "7:05" and "07:05" both survive. The cost
		// is quadratic in the number of rows.
		for (Schedules l : lines) {
			boolean exists = false;
			for (Schedules s : filtered) {
				if (l.getSdc_code() == s.getSdc_code()
						&& l.getSde_start1().compareTo(s.getSde_start1()) == 0) {
					exists = true;
					break;
				}
			}
			if (!exists)
				filtered.add(l);
		}

		closeDatabase();
		return filtered;
	}

	/**
	 * Returns the schedule categories of master line ml_id that are valid in the current month,
	 * sorted. Categories also valid today get cd set to 1. It uses getReadableDatabase and no
	 * closeDatabase.
	 */
	public  List<SchedulesCats> getSchedulesCats(int ml_id) {

		List<SchedulesCats> lines = new ArrayList<SchedulesCats>();

		SQLiteDatabase db = this.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Uses the device's default time zone, so "today" and "this month" follow local time.
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		String str_day = String.valueOf(day);

		// MONTH is zero-based, so January reads charAt(0) of sdc_monthvalid. DAY_OF_WEEK runs from
		// Sunday = 1, so charAt(day - 1) puts Sunday at index 0; Wednesday (4) reads index 3. The
		// strings need at least 12 and 7 characters, or charAt throws.
		int month = calendar.get(Calendar.MONTH);
		String str_month = String.valueOf(month);

		String[] sqlSelect = { "distinct SchedLineCats.sdc_id", "sdc_descr",
				"sdc_descr_eng", "sdc_weekvalid", "sdc_monthvalid" };

		String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";

		String sqlWhere = "ml_id= " + ml_id + "  ";

		String orderby = "sdc_weekvalid";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			SchedulesCats temp = new SchedulesCats();
			temp.setSdc_code(cursor.getInt(0));
			temp.setSdc_desc(cursor.getString(1));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(2)))
				temp.setSdc_desc(cursor.getString(2));
			temp.setSdc_weekvalid(cursor.getString(3));
			temp.setSdc_monthvalid(cursor.getString(4));

			lines.add(temp);

		}
		List<SchedulesCats> filtered = new ArrayList<SchedulesCats>();
		for (SchedulesCats item : lines)

		{

			// A '1' in this month's position keeps the category. A '1' in today's position
			// additionally sets cd. Categories valid this month but not today are kept with cd
			// unchanged.
			if (item.getSdc_monthvalid().charAt(month) == '1') {

				if (item.getSdc_weekvalid().charAt(day - 1) == '1')
					item.setCd(1);
				filtered.add(item);
			}

		}
		cursor.close();
		// A SchedulesCats instance serves as the comparator, so the final order, and which
		// category getSchedules(ml_id, RouteType) treats as first, is set by its compare method.
		Collections.sort(filtered, new SchedulesCats());

		return filtered;
	}

	/**
	 * Finds the categories used by any SchedEntries row where this line appears as sde_line1 or
	 * sde_line2, then applies the same month filter, today flag and sort as getSchedulesCats(int).
	 */
	public  List<SchedulesCats> getSchedulesCats(Lines line) {

		List<SchedulesCats> lines = new ArrayList<SchedulesCats>();

		SQLiteDatabase db = this.openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		String str_day = String.valueOf(day);

		int month = calendar.get(Calendar.MONTH);
		String str_month = String.valueOf(month);

		String[] sqlSelect = { "distinct SchedLineCats.sdc_id", "sdc_descr",
				"sdc_descr_eng", "sdc_weekvalid", "sdc_monthvalid" };

		String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";

		// The subquery collects the distinct sdc_id values for the line in either direction. line
		// must be non-null because its id is read twice while building this clause.
		String sqlWhere = "SchedLineCats.sdc_id in "
				+ "(select distinct SchedEntries.sdc_id from SchedEntries where sde_line1="
				+ line.getLINE_ID() + " or sde_line2=" + line.getLINE_ID()
				+ " )";

		String orderby = "sdc_weekvalid";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			SchedulesCats temp = new SchedulesCats();
			temp.setSdc_code(cursor.getInt(0));
			temp.setSdc_desc(cursor.getString(1));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(2)))
				temp.setSdc_desc(cursor.getString(2));
			temp.setSdc_weekvalid(cursor.getString(3));
			temp.setSdc_monthvalid(cursor.getString(4));
			lines.add(temp);

		}
		List<SchedulesCats> filtered = new ArrayList<SchedulesCats>();
		for (SchedulesCats item : lines)

		{

			if (item.getSdc_monthvalid().charAt(month) == '1') {

				if (item.getSdc_weekvalid().charAt(day - 1) == '1')
					item.setCd(1);
				filtered.add(item);
			}

		}
		cursor.close();
		Collections.sort(filtered, new SchedulesCats());
		this.closeDatabase();

		return filtered;
	}

	/**
	 * Runs the same ml_id query, month filter, today flag and sort as getSchedulesCats(int), but
	 * opens the database through openDatabase and releases it with closeDatabase.
	 */
	public  List<SchedulesCats> getSchedulesCats(int ml_id, Lines line) {

		List<SchedulesCats> lines = new ArrayList<SchedulesCats>();

		SQLiteDatabase db = this.openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		String str_day = String.valueOf(day);

		int month = calendar.get(Calendar.MONTH);
		String str_month = String.valueOf(month);

		String[] sqlSelect = { "distinct SchedLineCats.sdc_id", "sdc_descr",
				"sdc_descr_eng", "sdc_weekvalid", "sdc_monthvalid" };

		String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";

		String sqlWhere = "ml_id= " + ml_id + "  ";

		String orderby = "sdc_weekvalid";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			SchedulesCats temp = new SchedulesCats();
			temp.setSdc_code(cursor.getInt(0));
			temp.setSdc_desc(cursor.getString(1));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(2)))
				temp.setSdc_desc(cursor.getString(2));
			temp.setSdc_weekvalid(cursor.getString(3));
			temp.setSdc_monthvalid(cursor.getString(4));
			lines.add(temp);

		}
		List<SchedulesCats> filtered = new ArrayList<SchedulesCats>();
		for (SchedulesCats item : lines)

		{

			if (item.getSdc_monthvalid().charAt(month) == '1') {

				if (item.getSdc_weekvalid().charAt(day - 1) == '1')
					item.setCd(1);
				filtered.add(item);
			}

		}
		cursor.close();
		Collections.sort(filtered, new SchedulesCats());
		this.closeDatabase();
		return filtered;
	}

	/**
	 * Loads one line with its master-line id, favorite flag and master flag. The inner join means
	 * a line with no MasterlinesDetails row gives no result, and lines.get(0) then throws
	 * IndexOutOfBoundsException. For a line in several master lines, the first row by LINE_CODE is
	 * returned. There is no closeDatabase call here.
	 */
	public  Lines getLine(int id) {

		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "Lines.LINE_ID", "[LINE_Code]",
				"[LINE_DESCR]", "[LINE_DESCR_ENG]", "MasterlinesDetails.ml_id",
				"[Favorites_ID]", "MasterlinesDetails.mld_master" };

		// Favorites are matched on the line's own LINE_ID with ITEM_TYPE 2.
		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id "
				+ " left join Favorites on Lines.[LINE_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";

		String sqlWhere = "Lines.LINE_ID= " + id + "  ";

		String orderby = "LINE_CODE";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {

			Lines temp = new Lines();
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4)))
				temp.setLINE_DESCR(cursor.getString(4));
			// ml_id is read with getShort before it is stored.
			temp.setMASTERLINE_ID(cursor.getShort(5));
			temp.setFavorite(cursor.getInt(6) != 0);
			// mld_master is non-zero when this line is the master line of its group.
			temp.setMaster(cursor.getInt(7) != 0);
			lines.add(temp);

		}
		cursor.close();
		return lines.get(0);
	}

	/**
	 * Returns lines whose master line is a favorite. Favorites.ITEM_ID is compared with
	 * MasterlinesDetails.ml_id here, not with the line id. Each LINE_ID appears once.
	 */
	public  List<Lines> getFavoritesLines() {

		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "Lines.LINE_ID", "[LINE_Code]",
				"[LINE_DESCR]", "[LINE_DESCR_ENG]",
				"MasterlinesDetails.ml_id,[Favorites_ID]" };

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id "
				+ "left  join Favorites on MasterlinesDetails.ml_id= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
		String orderby = "LINE_CODE";
		// A non-null Favorites_ID means the left join found a favorite row, so only favorited
		// master lines remain.
		String sqlwhere = "[Favorites_ID] is not null or [Favorites_ID] !=0";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlwhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {

			Lines temp = new Lines();
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4)))
				temp.setLINE_DESCR(cursor.getString(4));
			temp.setMASTERLINE_ID(cursor.getShort(5));
			temp.setFavorite(cursor.getInt(6) != 0);

			// A line in several favorited master lines produces several rows. This check keeps the
			// first one in LINE_CODE order.
			boolean exists = false;

			for (Lines l : lines) {
				if (l.getLINE_ID() == temp.getLINE_ID()) {
					exists = true;
					break;
				}

			}
			if (!exists)
				lines.add(temp);
		}
		cursor.close();
		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns master lines marked as favorites (ITEM_TYPE 2), ordered by ml_code. The plain join
	 * already drops master lines without a favorite row.
	 */
	public  List<MasterLine> getFavoritesMasterLines() {

		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "[ml_id]", "[ml_code]", "[ml_descr]",
				"[ml_descr_eng]", "[ml_complex]", "[Favorites_ID]" };

		String sqlTables = " Masterlines  join Favorites on Masterlines.[ml_id]= "
				+ "Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
		String orderby = "ml_code";
		String sqlwhere = "[Favorites_ID] is not null or [Favorites_ID] !=0";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlwhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {

			MasterLine temp = new MasterLine();
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3)))
				temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			temp.setFavorite(cursor.getInt(5) != 0);
			lines.add(temp);

		}
		cursor.close();
		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns every line once, ordered by LINE_CODE, with favorites matched on the line's own id.
	 * The join with MasterlinesDetails repeats a line for each master line containing it, and the
	 * loop keeps only its first row.
	 */
	public  List<Lines> getLines() {

		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Index 5 (ml_id) and index 6 (Favorites_ID) come from the single combined string in the
		// last element.
		String[] sqlSelect = { " 0 _id", " Lines.LINE_ID", "[LINE_Code]",
				"[LINE_DESCR]", "[LINE_DESCR_ENG]",
				"MasterlinesDetails.ml_id,[Favorites_ID]" };

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id"
				+ " left join Favorites on Lines.[LINE_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";

		String orderby = "LINE_CODE";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, orderby);

		while (cursor.moveToNext()) {

			Lines temp = new Lines();
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4)))
				temp.setLINE_DESCR(cursor.getString(4));
			temp.setMASTERLINE_ID(cursor.getShort(5));
			temp.setFavorite(cursor.getInt(6) != 0);

			boolean contained = false;

			for (Lines l : lines) {
				if (l.getLINE_ID() == temp.getLINE_ID()) {
					contained = true;
					break;
				}

			}
			if (!contained)
				lines.add(temp);

		}
		cursor.close();
		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns the lines of master line ml. mld_master desc puts the group's master line first,
	 * then the rest follow by LINE_CODE; ml must be non-null.
	 */
	public  List<Lines> getLines(MasterLine ml) {

		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "Lines.[LINE_ID]", "[LINE_Code]",
				"[LINE_DESCR]", "[LINE_DESCR_ENG]", "[mld_master]" };

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
		String sqlWhere = "ml_id=" + ml.getID();
		String orderby = "MasterlinesDetails.mld_master desc "
				+ ",LINE_CODE";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		while (cursor.moveToNext()) {

			Lines temp = new Lines();
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4)))
				temp.setLINE_DESCR(cursor.getString(4));
			temp.setMaster(cursor.getInt(5) != 0);

			boolean contained = false;

			for (Lines l : lines) {
				if (l.getLINE_ID() == temp.getLINE_ID()) {
					contained = true;
					break;
				}

			}
			if (!contained)
				lines.add(temp);

		}
		cursor.close();
		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns every master line that contains the given line, ordered by ml_code, with English
	 * descriptions applied as usual.
	 */
	public  List<MasterLine> getMasterLines(int Line_id) {

		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "MasterlinesDetails.ml_id", "[ml_code]",
				"[ml_descr]", "[ml_descr_eng]", "[ml_complex]" };

		String sqlTables = "MasterLines inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id";
		String where = "MasterlinesDetails.line_id=" + Line_id;
		String orderby = "ml_code";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, where, null, null, null,
				orderby);

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3)))
				temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			lines.add(temp);

		}
		cursor.close();

		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns the master line with this id and its favorite flag, or null when no row matches.
	 */
	public  MasterLine getMasterLineById(int ml_id) {

		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "[ml_id]", "[ml_code]", "[ml_descr]",
				"[ml_descr_eng]", "[ml_complex]", "[Favorites_ID]" };

		String sqlTables = "MasterLines "
				+ " left join Favorites on Masterlines.[ml_id]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2  ";
		String where = "ml_id=" + ml_id;

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, where, null, null, null, null);

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3)))
				temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			temp.setFavorite(cursor.getInt(5) != 0);
			lines.add(temp);

		}
		cursor.close();

		this.closeDatabase();
		return lines.size() > 0 ? lines.get(0) : null;
	}

	/**
	 * Returns a master line containing the given line, or null. No ORDER BY is set, so when
	 * several master lines contain it, which one comes first is not fixed.
	 */
	public  MasterLine getMasterLine(int Line_id) {

		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "MasterlinesDetails.ml_id", "[ml_code]",
				"[ml_descr]", "[ml_descr_eng]", "[ml_complex]" };

		String sqlTables = "MasterLines inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id";
		String where = "MasterlinesDetails.line_id=" + Line_id;

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, where, null, null, null, null);

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3)))
				temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			lines.add(temp);

		}
		cursor.close();

		this.closeDatabase();
		return lines.size() > 0 ? lines.get(0) : null;
	}

	/**
	 * Returns all master lines ordered by ml_code, each with its favorite flag from Favorites rows
	 * of ITEM_TYPE 2.
	 */
	public  List<MasterLine> getMasterLine() {

		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "[ml_id]", "[ml_code]", "[ml_descr]",
				"[ml_descr_eng]", "[ml_complex]", "[Favorites_ID]" };

		String sqlTables = " Masterlines "
				+ " left join Favorites on Masterlines.[ml_id]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=2 ";
		String orderby = "ml_code";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, orderby);

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));

			// Example: "01" becomes "1". Only one character is removed, so "007" becomes "07". A
			// code of just "0" becomes empty.
			if (!ApplicationController.isOASTH) {
				// outside OASTH, drop the leading zero of the line code
				if (temp.getCode() != null && temp.getCode().startsWith("0"))
					temp.setCode(temp.getCode().substring(1,
							temp.getCode().length()));

			}
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3)))
				temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			temp.setFavorite(cursor.getInt(5) != 0);
			lines.add(temp);

		}
		cursor.close();

		this.closeDatabase();
		return lines;
	}

	/**
	 * Returns favorite stops that belong to at least one route, sorted by Stops' natural ordering,
	 * each with its joined list of route terminals.
	 */
	public  List<Stops> getFavoritesStops() {
		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[Favorites_ID]", "[STOP_HEADING]",
				"[Stop_To_Terminal]", "[Stop_To_Terminal_eng]" };

		// Favorites drives the join. Favorites of other item types get null stop columns and then
		// fail the STOP_ID IN test below, so only stop favorites remain.
		String sqlTables = "Favorites left join Stops "
				+ "on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"
				+ "\n  FROM [ROUTESSTOPS])";

		String limit = null;

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				null, limit);

		while (cursor.moveToNext()) {

			Stops stop = new Stops();
			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			stop.setHeading(cursor.getDouble(11));

			stop.setFavorite(cursor.getInt(10) != 0);

			// The Greek terminal list is loaded first and the English one replaces it when
			// available. Pipes become commas, and the first character is dropped when the length
			// is over 1, e.g. "|A|B" becomes ",A,B" and then "A,B".
			if (valueExists(cursor.getString(12)))
				stop.setArriving_routes_terminals(cursor.getString(12).replace(
						"|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(13)))
				stop.setArriving_routes_terminals(cursor.getString(13).replace(
						"|", ","));

			if (stop.getArriving_routes_terminals() != null
					&& stop.getArriving_routes_terminals().length() > 1)
				stop.setArriving_routes_terminals(stop
						.getArriving_routes_terminals().substring(1));
			stops.add(stop);

		}
		cursor.close();
		this.closeDatabase();
		Collections.sort(stops);
		return stops;
	}

	/**
	 * Returns one page of route-served stops, ordered nearest first by an approximate measure,
	 * with each stop's real distance in kilometres. location must be non-null.
	 */
	public  List<Stops> getStops(Location location, int from, int to) {

		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Squared difference in degrees divided by 1000, used only for ordering. Example: 0.01°
		// latitude and 0.02° longitude apart give (0.0001 + 0.0004) / 1000 = 0.0000005. Dividing
		// by a constant leaves the order unchanged.
		String dist = "((" + location.getLatitude() + " - STOP_LAT) * ("
				+ location.getLatitude() + " - STOP_LAT) + ("
				+ location.getLongitude() + " - STOP_LNG) * ("
				+ location.getLongitude() + " - STOP_LNG))/1000" + " as 'dist'";

		String[] sqlSelect = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[Favorites_ID]", "[STOP_HEADING]",
				"[Stop_To_Terminal]", "[Stop_To_Terminal_eng]", dist };
		String sqlTables = "Stops left join Favorites "
				+ "on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		// A correlated subquery keeps only stops that appear in RoutesStops joined to an existing
		// route.
		String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT stop_ID from routesstops  \n"
				+ "inner join routes on routes.route_ID=RoutesStops.route_id\n"
				+ "where  RoutesStops.stop_id=stops.stop_id)";
		String sqlWhere2 = "";

		String sqlWhere3 = "";
		// SQLite reads "a,b" in LIMIT as offset a and count b. So from=0, to=50 returns the 50
		// nearest stops, and from=50, to=50 returns the next 50; "to" is a count, not an end
		// index.
		String limit = String.valueOf(from) + "," + String.valueOf(to);

		String order = "dist";

		qb.setTables(sqlTables);
		Log.d("getStops", "cursor start");
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere + sqlWhere2
				+ sqlWhere3, null, null, null, order, limit);
		Log.d("getStops", "cursor end");

		while (cursor.moveToNext()) {

			Stops stop = new Stops();
			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			stop.setHeading(cursor.getDouble(11));

			stop.setFavorite(cursor.getInt(10) != 0);

			Location l = new Location("");
			l.setLatitude(stop.getSTOP_LAT());
			l.setLongitude(stop.getSTOP_LNG());
			// distanceTo returns metres, so dividing by 1000 stores kilometres.
			stop.setDistance(location.distanceTo(l) / 1000);
			if (valueExists(cursor.getString(12)))
				stop.setArriving_routes_terminals(cursor.getString(12).replace(
						"|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(13)))
				stop.setArriving_routes_terminals(cursor.getString(13).replace(
						"|", ","));
			if (stop.getArriving_routes_terminals() != null
					&& stop.getArriving_routes_terminals().length() > 1)
				stop.setArriving_routes_terminals(stop
						.getArriving_routes_terminals().substring(1));
			stops.add(stop);

		}
		cursor.close();
		this.closeDatabase();
		// The page is chosen by the SQL dist order, then re-sorted by Stops' natural ordering
		// before it is returned.
		Collections.sort(stops);
		return stops;
	}

	/**
	 * Finds route-served stops whose Greek or English description equals STOP_DESCR exactly. The
	 * text is bound through the two ? placeholders, so both arguments hold the same value.
	 */
	public  List<Stops> getStops(String STOP_DESCR) {

		List<Stops> stops = new ArrayList<Stops>();

		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[Favorites_ID]", "[STOP_HEADING]" };
		String sqlTables = "Stops left join Favorites "
				+ "on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"
				+ "\n  FROM [RoutesStops]) and ( STOP_DESCR=?"
				+ " OR STOP_DESCR_ENG=?)";
		String[] sqlArgs = { String.valueOf(STOP_DESCR),
				String.valueOf(STOP_DESCR) };

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, sqlArgs, null, null,
				null, null);

		while (cursor.moveToNext()) {

			Stops stop = new Stops();
			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			stop.setHeading(cursor.getDouble(11));
			stop.setFavorite(cursor.getInt(10) != 0);
			stops.add(stop);
		}

		cursor.close();
		this.closeDatabase();
		return stops;
	}

	/**
	 * True only for a non-null, non-empty string that is not the literal text "null" or "NULL".
	 * The single & still evaluates both comparisons, and the result equals using &&.
	 */
	public  boolean valueExists(String s) {

		return (s != null && !s.isEmpty() && (s.compareTo("null") != 0)
				& (s.compareTo("NULL") != 0));
	}

	/**
	 * Returns the stop with this STOP_ID as a list of zero or one element, and only when the stop
	 * appears in RoutesStops.
	 */
	public  List<Stops> getStopsCode(int STOP_ID) {

		List<Stops> stops = new ArrayList<Stops>();

		SQLiteDatabase db = this.openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[Favorites_ID]", "[STOP_HEADING]" };
		String sqlTables = "Stops left join Favorites "
				+ "on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere = "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"
				+ "\n  FROM [RoutesStops]) and STOP_ID=" + STOP_ID;

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				null, null);

		while (cursor.moveToNext()) {

			Stops stop = new Stops();
			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			stop.setHeading(cursor.getDouble(11));
			stop.setFavorite(cursor.getInt(10) != 0);
			stops.add(stop);
		}

		cursor.close();
		this.closeDatabase();
		return stops;
	}

	/**
	 * Builds the full search list in two passes: one entry per route (type 2), then one per stop
	 * (type 4), both over one open database.
	 */
	public  ArrayList<SearchResults> getSearchResults() {
		ArrayList<SearchResults> results = new ArrayList<SearchResults>();
		SQLiteDatabase db = openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = { "Lines.Line_Code, ROUTES.ROUTE_DESCR,ROUTES.ROUTE_ID,Lines.LINE_ID,Lines.line_descr,ROUTES.[route_type],ROUTES.ROUTE_DESCR_ENG,Lines.line_descr_eng" };

		String sqlTables = "ROUTES inner join Lines on Routes.Line_ID=Lines.Line_ID ";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);

		while (cursor.moveToNext()) {

			SearchResults temp1 = new SearchResults();
			// Type 2 marks a route result; getSearchRecent reads this type back from history.
			temp1.setType(2);
			String route_desc = cursor.getString(1);
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				route_desc = cursor.getString(6);
			int route_type = cursor.getInt(5);

			// check if route descr is metavash epistrofh

			if (appControl.isRoutesMetavashEpistrofh) {
				if (route_type == 1)
					route_desc = ApplicationController.getContext()
							.getResources().getString(R.string.metavash);
				else if (route_type == 2)
					route_desc = ApplicationController.getContext()
							.getResources().getString(R.string.epistrofh);
				else if (route_type == 3)
					route_desc = ApplicationController.getContext()
							.getResources().getString(R.string.circle);
			}

			String line_descr = cursor.getString(4);
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				line_descr = cursor.getString(7);

			// Keyword format is "code: line (route)". For code "5", line "X" and route "Y" it
			// reads "5: X (Y)". Route and line codes are stored so that a picked result can be
			// resolved.
			temp1.setKeyword(cursor.getString(0) + ": "
					+ line_descr + " (" + route_desc + ")");
			if (temp1.getKeyword() != null) {
				Routes temp = new Routes();
				temp.setLINE_ID(cursor.getInt(3));
				temp.setROUTE_ID(cursor.getInt(2));
				temp1.setObj(temp);
				temp1.setRoute_Code(temp.getROUTE_ID());
				temp1.setLine_Code(temp.getLINE_ID());
				results.add(temp1);
			}
		}
		cursor.close();

		// This pass reads Stops without the Favorites join, so heading is index 10 and the
		// terminals are 11 and 12, unlike the other stop queries.
		String[] sqlSelect2 = { "0 _id", "[Stop_Id]", "[Stop_Type]",
				"[Stop_Code]", "[STOP_DESCR]", "[STOP_STREET]",
				"[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]",
				"[STOP_LAT]", "[STOP_HEADING]", "[Stop_To_Terminal]", "[Stop_To_Terminal_eng]" };
		sqlTables = "Stops   ";

		qb.setTables(sqlTables);

		cursor = qb.query(db, sqlSelect2, null, null, null, null, null, null);

		while (cursor.moveToNext()) {

			Stops stop = new Stops();
			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))
				stop.setSTOP_DESCR(cursor.getString(6));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))
				stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			stop.setHeading(cursor.getDouble(10));

			if (valueExists(cursor.getString(11)))
				stop.setArriving_routes_terminals(cursor.getString(11).replace(
						"|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(12)))
				stop.setArriving_routes_terminals(cursor.getString(12).replace(
						"|", ","));

			if (stop.getArriving_routes_terminals() != null
					&& stop.getArriving_routes_terminals().length() > 1)
				stop.setArriving_routes_terminals(stop
						.getArriving_routes_terminals().substring(1));
			// A null street becomes empty before the keyword is built.
			if (stop.getSTOP_STREET() == null)
				stop.setSTOP_STREET("");
			SearchResults temp1 = new SearchResults();
			// Type 4 marks a stop result.
			temp1.setType(4);

			String toterm = stop.getArriving_routes_terminals();
			// Limits the terminals text to 30 characters: a 45-character list becomes its first 28
			// characters plus "..".
			if (toterm != null && toterm.length() > 30)
				toterm = toterm.substring(0, 28) + "..";

			// Format is "DESCR (CODE - STREET) " followed by the "to" string and the terminals.
			// The street part is left out only when it contains "null", and the terminals part
			// when toterm is null or contains "null".
			temp1.setKeyword(stop.getSTOP_DESCR()

			+ " ("
					+ String.valueOf(stop.getSTOP_CODE())
					+ ((stop.getSTOP_STREET() != null && !stop.getSTOP_STREET()
							.contains("null")) ? " - " + stop.getSTOP_STREET()
							: "")
					+ ") "

					+ ((toterm != null && !toterm.contains("null")) ? myContext
							.getString(R.string.to) + " " + toterm : ""));

			temp1.setObj(stop);
			temp1.setItemId(stop.getSTOP_ID());
			temp1.setLng(stop.getSTOP_LNG());
			temp1.setLat(stop.getSTOP_LAT());
			if (temp1.getKeyword() != null)
				results.add(temp1);
		}

		cursor.close();

		closeDatabase();

		return results;
	}

	/**
	 * Returns every route with its line data, ordered by line code then route type. It does not
	 * load route stops, unlike getRoute.
	 */
	public  List<Routes> getRoutes() {

		List<Routes> routes = new ArrayList<Routes>();
		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String str_day = String.valueOf(day);

		String[] sqlSelect = { "0 _id", "[ROUTE_ID]" // c1
				, "Routes.[LINE_ID]"// c2

				, "[ROUTE_DESCR]", "[ROUTE_DISTANCE]" // c4
				, "[ROUTE_TYPE]", "[LINE_CODE]", "Lines.line_descr", // c7
				"[ROUTE_DESCR_ENG]", "Lines.line_descr_ENG" };

		String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID";

		String sqlWhere = "(1=1 )";

		String orderBy = "[LINE_CODE],[ROUTE_TYPE]";

		qb.setTables(sqlTables);

		Cursor cursor = qb
				.query(db, sqlSelect, sqlWhere, null, null, null, orderBy);

		while (cursor.moveToNext()) {
			Routes temp = new Routes();
			temp.setROUTE_ID(cursor.getInt(1));
			temp.setLINE_ID(cursor.getInt(2));
			temp.setROUTE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(8)))
				temp.setROUTE_DESCR(cursor.getString(8));

			temp.setROUTE_DISTANCE(cursor.getDouble(4));
			temp.setROUTE_TYPE(cursor.getInt(5));
			temp.setLINE_CODE(cursor.getString(6));
			temp.setLINE_DESCR(cursor.getString(7));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(9)))
				temp.setLINE_DESCR(cursor.getString(9));

			if (appControl.isRoutesMetavashEpistrofh) {
				if (temp.getROUTE_TYPE() == 1)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.metavash));
				else if (temp.getROUTE_TYPE() == 2)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.epistrofh));
				else if (temp.getROUTE_TYPE() == 3)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.circle));
			}

			routes.add(temp);

		}
		cursor.close();
		this.closeDatabase();
		return routes;
	}

	/**
	 * Despite the parameter's name, LINE_CODE is compared with Routes.LINE_ID. Each returned route
	 * carries its stop list and master-line id.
	 */
	public  List<Routes> getRoute(int LINE_CODE, int ROUTE_ID) {

		List<Routes> routes = new ArrayList<Routes>();
		SQLiteDatabase db = openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		String str_day = String.valueOf(day);

		String[] sqlSelect = { "0 _id", "[ROUTE_ID]" // c1
				, "Routes.[LINE_ID]"// c2

				, "[ROUTE_DESCR]", "[ROUTE_DISTANCE]" // c4
				, "[ROUTE_TYPE]", "[LINE_CODE]", "Lines.line_descr", // c7
				"[ROUTE_DESCR_ENG]", "Lines.line_descr_ENG", "Lines.line_id",
				"MasterlinesDetails.ml_id" };

		String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID inner join MasterlinesDetails on Lines.LINE_ID=MasterlinesDetails.line_id";

		String sqlWhere = "";
		// A line id takes precedence over ROUTE_ID. With both -1 the WHERE clause stays empty and
		// every route is returned.
		if (LINE_CODE != -1)
			sqlWhere = "Routes.LINE_ID = " + LINE_CODE + " and ( 1=1 )";
		else if (ROUTE_ID != -1)
			sqlWhere = "Routes.ROUTE_ID = " + ROUTE_ID;

		String orderBy = "[ROUTE_TYPE]";

		qb.setTables(sqlTables);

		Cursor cursor = qb
				.query(db, sqlSelect, sqlWhere, null, null, null, orderBy);

		while (cursor.moveToNext()) {
			Routes temp = new Routes();
			temp.setROUTE_ID(cursor.getInt(1));
			temp.setLINE_ID(cursor.getInt(2));
			temp.setROUTE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(8)))
				temp.setROUTE_DESCR(cursor.getString(8));
			temp.setROUTE_DISTANCE(cursor.getDouble(4));
			temp.setROUTE_TYPE(cursor.getInt(5));
			// Replaces the LINE_ID set above with Lines.line_id. The join makes both equal.
			temp.setLINE_ID(cursor.getInt(10));
			temp.setLINE_CODE(cursor.getString(6));
			temp.setLINE_DESCR(cursor.getString(7));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(9)))
				temp.setLINE_DESCR(cursor.getString(9));

			// Loads the ordered stops of each route, which runs one getStop query per stop while
			// this cursor is still open.
			temp.setRoute_Stops(getRouteStop(temp.getROUTE_ID(), -1));

			if (appControl.isRoutesMetavashEpistrofh) {
				if (temp.getROUTE_TYPE() == 1)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.metavash));
				else if (temp.getROUTE_TYPE() == 2)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.epistrofh));
				else if (temp.getROUTE_TYPE() == 3)
					temp.setROUTE_DESCR(ApplicationController.getContext()
							.getResources().getString(R.string.circle));
			}

			// Index 11 is the ml_id from MasterlinesDetails.
			temp.setMASTERLINE_ID(cursor.getInt(11));

			boolean contained = false;

			// A line in several master lines repeats its routes. The first row per ROUTE_ID is
			// kept, so its ml_id is the one stored.
			for (Routes l : routes) {
				if (l.getROUTE_ID() == temp.getROUTE_ID()) {
					contained = true;
					break;
				}

			}
			if (!contained)
				routes.add(temp);

		}
		cursor.close();
		this.closeDatabase();
		return routes;
	}

	/**
	 * Returns route-stop rows ordered by RoutesStop_Order. A ROUTE_ID other than -1 takes
	 * precedence over STOP_ID, and with both -1 every row is returned.
	 */
	public  List<RouteStop> getRouteStop(int ROUTE_ID, int STOP_ID) {

		List<RouteStop> RouteStops = new ArrayList<RouteStop>();
		SQLiteDatabase db = openDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[ROUTESSTOP_ID]", "[ROUTE_ID]",
				"[STOP_ID]", "[ROUTESSTOP_ORDER]" };

		String sqlTables = "RoutesStops";

		String sqlWhere = "";
		if (ROUTE_ID != -1)
			sqlWhere = "ROUTE_ID = " + ROUTE_ID;
		else if (STOP_ID != -1)
			sqlWhere = "STOP_ID = " + STOP_ID;

		String orderBy = "[ROUTESSTOP_ORDER]";

		qb.setTables(sqlTables);

		Cursor cursor = qb
				.query(db, sqlSelect, sqlWhere, null, null, null, orderBy);

		while (cursor.moveToNext()) {

			RouteStop temp = new RouteStop();
			temp.setROUTSTOP_ID(cursor.getInt(1));
			temp.setROUTE_ID(cursor.getInt(2));
			temp.setSTOP_ID(cursor.getInt(3));
			temp.setROUTSTOP_ORDER(cursor.getInt(4));
			// getStop opens and closes the database while this cursor is still open. Any change to
			// openDatabase or closeDatabase must keep such nested pairs working.
			temp.setStop(getStop(temp.getSTOP_ID()));
			// X receives the stop's latitude and Y its longitude.
			temp.setROUTSTOP_X(temp.getStop().getSTOP_LAT());
			temp.setROUTSTOP_Y(temp.getStop().getSTOP_LNG());

			RouteStops.add(temp);
		}

		cursor.close();

		this.closeDatabase();
		return RouteStops;

	}

	/**
	 * Adds a Favorites row. TYPE_CODE 1 is matched against stop ids and 2 against line or
	 * master-line ids by the queries here. No check for an existing row is made before inserting.
	 */
	public  boolean insertFavorite(int TYPE_CODE, int Object_CODE) {

		boolean result = false;

		SQLiteDatabase db = openDatabase();

		ContentValues values = new ContentValues();

		values.put("ITEM_TYPE", TYPE_CODE);
		values.put("ITEM_ID", Object_CODE);

		// SQLiteDatabase.insert returns -1 on failure, which becomes false.
		Long rowId = db.insert("Favorites", null, values);

		if (rowId != -1)
			result = true;
		this.closeDatabase();
		return result;
	}

	/**
	 * Removes favorites matching both type and id through bound arguments. It returns true when at
	 * least one row was deleted.
	 */
	public  boolean deleteFavorite(int TYPE_CODE, int Object_CODE) {

		boolean result = false;

		SQLiteDatabase db = openDatabase();

		int rowsAffected = db.delete("Favorites",

		"ITEM_TYPE =? "

		+ " AND "

		+ "ITEM_ID =? ",

		new String[] { String.valueOf(TYPE_CODE),
				String.valueOf(Object_CODE) });

		if (rowsAffected > 0)
			result = true;
		this.closeDatabase();
		return result;
	}

	/**
	 * Empties Favorites. It returns false when the table was already empty, even though nothing
	 * failed.
	 */
	public  boolean deleteAllFavorites() {

		boolean result = false;

		SQLiteDatabase db = openDatabase();

		int rowsAffected = db.delete("Favorites",

		null,

		null);

		if (rowsAffected > 0)
			result = true;
		this.closeDatabase();
		return result;
	}

	/**
	 * Empties SEARCHHISTORY. As with favorites, an already empty table gives false.
	 */
	public  boolean deleteAllRecents() {

		boolean result = false;

		SQLiteDatabase db = openDatabase();

		int rowsAffected = db.delete("SEARCHHISTORY",

		null,

		null);

		if (rowsAffected > 0)
			result = true;
		this.closeDatabase();
		return result;
	}

	/**
	 * Deletes any history row with the same keyword before inserting, so a repeated search appears
	 * once and gets the newest rowid, which moves it to the top of getSearchRecent.
	 */
	public  boolean insertSearchRecent(SearchResults res) {

		boolean result = false;
		SQLiteDatabase db = openDatabase();
		db.delete("SEARCHHISTORY",

		"SearchHistory_Keyword =? ",

		new String[] { String.valueOf(res.getKeyword()) });
		ContentValues values = new ContentValues();
		values.put("SearchHistory_Keyword", res.getKeyword());
		values.put("SearchHistory_Type", res.getType());
		values.put("SearchHistory_KeywordSubTitle", res.getKeywordSubTitle());
		values.put("SearchHistory_ItemID", res.getItemId());
		values.put("SearchHistory_Lat", res.getLat());
		values.put("SearchHistory_Lng", res.getLng());
		values.put("SearchHistory_RouteCode", res.getRoute_Code());
		values.put("SearchHistory_LineCode", res.getLine_Code());
		Long rowId = db.insert("SEARCHHISTORY", null, values);
		if (rowId != -1)
			result = true;
		this.closeDatabase();
		return result;
	}

	/**
	 * Returns the five newest history entries. Ordering by rowid desc relies on insertSearchRecent
	 * giving each new entry a higher rowid.
	 */
	public  ArrayList<SearchResults> getSearchRecent() {
		ArrayList<SearchResults> results = new ArrayList<SearchResults>();
		SQLiteDatabase db = openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sqlorder = "rowid desc";
		String limit = "5";
		String[] sqlSelect = { " SearchHistory_Keyword,SearchHistory_Type,SearchHistory_KeywordSubTitle,SearchHistory_ItemID,SearchHistory_Lat,SearchHistory_Lng,SearchHistory_RouteCode,SearchHistory_LineCode" };

		String sqlTables = "SEARCHHISTORY ";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null,
				sqlorder, limit);
		while (cursor.moveToNext()) {
			SearchResults temp1 = new SearchResults();
			temp1.setType(cursor.getInt(1));
			temp1.setKeyword(cursor.getString(0));
			temp1.setKeywordSubTitle(cursor.getString(2));
			temp1.setItemId(cursor.getInt(3));
			temp1.setLat(cursor.getDouble(4));
			temp1.setLng(cursor.getDouble(5));
			temp1.setRoute_Code(cursor.getInt(6));
			temp1.setLine_Code(cursor.getInt(7));
			results.add(temp1);
		}
		cursor.close();
		this.closeDatabase();
		return results;
	}

	/**
	 * Updates only. A table name with no UVersions row is not inserted, and the method returns
	 * false.
	 */
	public  boolean updateUVersions(String table, long version) {

		SQLiteDatabase db = openDatabase();

		ContentValues values = new ContentValues();
		values.put("UVersion_DESCR", table);
		values.put("UVersion_LASTUPDATELONG", version);

		int rowsAffected = db.update("UVersions",

		values,

		"UVersion_DESCR =? ",

		new String[] { String.valueOf(table) });
		this.closeDatabase();
		return rowsAffected > 0;

	}

	/**
	 * Same update as the table-name overload, with the description and timestamp taken from the
	 * UVersions object.
	 */
	public  boolean updateUVersions(UVersions version) {

		SQLiteDatabase db = openDatabase();

		ContentValues values = new ContentValues();
		values.put("UVersion_DESCR", version.getDescr());
		values.put("UVersion_LASTUPDATELONG", version.getLASTUPDATE());

		int rowsAffected = db.update("UVersions",

		values,

		"UVersion_DESCR =? ",

		new String[] { String.valueOf(version.getDescr()) });
		this.closeDatabase();
		return rowsAffected > 0;

	}

	/**
	 * The second element joins two names in one string, so the result has three columns and index
	 * 2 is UVersion_LASTUPDATELONG.
	 */
	public  List<UVersions> getUVersions() {

		List<UVersions> results = new ArrayList<UVersions>();
		SQLiteDatabase db = openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "[UVersion_DESCR]",

		"[UVersion_LASTUPDATE]," + "[UVersion_LASTUPDATELONG]" };
		String sqlTables = "[UVersions]";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);
		while (cursor.moveToNext()) {
			UVersions temp = new UVersions();
			temp.setDescr(cursor.getString(0));
			temp.setLASTUPDATE(cursor.getLong(2));

			results.add(temp);
		}
		cursor.close();
		this.closeDatabase();

		return results;

	}

	/**
	 * Adds up UVersion_LASTUPDATELONG over all rows, e.g. 100, 200 and 300 give 600. With no rows
	 * it returns 0.
	 */
	public  long getUVersionsNumber() {

		List<UVersions> results = new ArrayList<UVersions>();
		long number = 0;
		SQLiteDatabase db = openDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "[UVersion_DESCR]",

		"[UVersion_LASTUPDATE]," + "[UVersion_LASTUPDATELONG]" };
		String sqlTables = "[UVersions]";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);
		while (cursor.moveToNext()) {

			number += cursor.getLong(2);
		}
		cursor.close();
		this.closeDatabase();

		return number;

	}

	/**
	 * Replaces all ROUTES rows with the tuples in res, which must look like "(..),(..)" with six
	 * values each in the listed column order. It returns true only when every statement succeeded.
	 */
	public  boolean insertOrUpdateRoutes(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			// The DELETE runs inside the transaction, so a failed insert rolls back to the
			// previous rows instead of leaving the table half filled.
			db.beginTransaction();

			db.execSQL("DELETE FROM ROUTES;");
			boolean addExtra = true;
			int index;
			do {
				// insert in chunks of 499 rows
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL(
							"insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance)"
									+ " values " + str.substring(0, index + 1));
					// Skips the ")," so the remainder starts at the next "(".
					str = str.substring(index + 2, str.length());

				} else {
					// Final chunk. An empty res produces "values " with nothing after it, which
					// throws SQLException, rolls back and returns false.
					db.execSQL(
							"insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance)"
									+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			// Only SQLException is caught. Other runtime exceptions still pass through finally,
			// which ends the transaction without a commit.
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			// endTransaction commits only when setTransactionSuccessful was reached; otherwise it
			// rolls back, including the DELETE.
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces all RoutesStops rows with the same chunked transaction. Each tuple holds
	 * RoutesStop_ID, route_id, stop_id and RoutesStop_Order.
	 */
	public  boolean insertOrUpdateRouteStops(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			db.beginTransaction();

			db.execSQL("DELETE FROM RoutesStops;");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL(
							"insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order)"
									+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL(
							"insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order)"
									+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces MASTERLINES in one transaction. Each tuple holds ml_id, ml_code, ml_descr,
	 * ml_descr_eng and ml_complex, in the order of columns.
	 */
	public  boolean insertOrUpdateMASTERLINES(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "MASTERLINES";
			String columns = "[ml_id],[ml_code],[ml_descr],[ml_descr_eng],[ml_complex]";

			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns
							+ ")" + " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns
							+ ") "

							+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces MASTERLINESDetails, the table linking lines to master lines. Each tuple holds
	 * mld_id, ml_id, line_id and mld_master, in that order.
	 */
	public  boolean insertOrUpdateMASTERLINESDetails(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "MASTERLINESDetails";
			String columns = "[mld_id],[ml_id],[line_id],[mld_master]";

			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns + ")"
							+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns + ") "

					+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces SchedSeries. Each tuple holds sds_id, sds_code and ml_code, which the timetable
	 * queries match against master-line ids.
	 */
	public  boolean insertOrUpdateSchedSeries(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "SchedSeries";
			String columns = "[sds_id],[sds_code],[ml_code]";
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns + ")"
							+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns + ") "

					+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces SchedLineCats, linking master lines to schedule categories. Each tuple holds ml_id,
	 * sdc_id and month_valid.
	 */
	public  boolean insertOrUpdateSchedLineCats(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "SchedLineCats";
			String columns = "[ml_id],[sdc_id],[month_valid]";
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns + ")"
							+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns + ") "

					+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces SchedEntries. The column list comes from
	 * ApplicationController.getSched_entries_columns, so each tuple must match that list, and the
	 * sde_start, sde_line, sde_kp and sort columns the schedule queries name must exist in it.
	 */
	public  boolean insertOrUpdateSchedEntries(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "SchedEntries";
			String columns = ApplicationController.getSched_entries_columns;
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns + ")"
							+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns + ") "

					+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces SchedCats. sdc_weekvalid and sdc_monthvalid are read character by character by
	 * getSchedulesCats, so they need at least 7 and 12 characters.
	 */
	public  boolean insertOrUpdateSchedCats(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			String tableName = "SchedCats";
			String columns = "[sdc_id],[sdc_descr],[sdc_descr_eng],"
					+ "[sdc_weekvalid],[sdc_monthvalid]";
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");
			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into " + tableName + "(" + columns + ")"
							+ " values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into " + tableName + "(" + columns + ") "

					+ " values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces STOPS. Each tuple holds 13 values in the listed order, with Stop_Heading before
	 * Stop_Lng and Stop_Lat.
	 */
	public  boolean insertOrUpdateStops(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			db.beginTransaction();
			db.execSQL("DELETE FROM STOPS;");

			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into "
							+ "STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],[Stop_Street_Eng],"
							+ "[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal],[Stop_To_Terminal_Eng]) "
							+ "values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into "
							+ "STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],[Stop_Street_Eng],"
							+ "[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal],[Stop_To_Terminal_Eng]) "
							+ "values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Replaces LINES. Each tuple holds 18 values: id, code, Greek and English descriptions, then
	 * fourteen Route_ID_DAYn_m columns for days 1 to 7, two per day.
	 */
	public  boolean insertOrUpdateLines(String res) {

		boolean result = false;
		String str = res;
		SQLiteDatabase db = openDatabase();
		try {

			db.beginTransaction();
			db.execSQL("DELETE FROM LINES;");

			boolean addExtra = true;
			int index;
			do {
				index = utils.nthOccurrence(str, "),(", 499);
				if (index != -1) {
					db.execSQL("insert into "
							+ "LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng] "
							+ " ,[Route_ID_DAY1_1],[Route_ID_DAY1_2],[Route_ID_DAY2_1],[Route_ID_DAY2_2],[Route_ID_DAY3_1],[Route_ID_DAY3_2],[Route_ID_DAY4_1],[Route_ID_DAY4_2] "
							+ "     ,[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) "
							+ "values " + str.substring(0, index + 1));
					str = str.substring(index + 2, str.length());

				} else {
					db.execSQL("insert into "
							+ "LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng] "
							+ " ,[Route_ID_DAY1_1]      ,[Route_ID_DAY1_2]      ,[Route_ID_DAY2_1]      ,[Route_ID_DAY2_2]      ,[Route_ID_DAY3_1]      ,[Route_ID_DAY3_2]      ,[Route_ID_DAY4_1]      ,[Route_ID_DAY4_2]      "
							+ ",[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) "
							+ "values " + str);
					addExtra = false;
				}

			} while (addExtra);
			db.setTransactionSuccessful();
			result = true;

		} catch (SQLException e) {
			Crashlytics.logException(e);
			Log.d("DatabaseManager", e.toString());
		} finally {
			db.endTransaction();
			this.closeDatabase();
		}

		return result;
	}

}
