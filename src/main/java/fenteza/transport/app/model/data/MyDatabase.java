/*
 * Reads and rewrites the app's SQLite transit database, which SQLiteAssetHelper supplies from the
 * app's assets. The data covers stops, lines, master lines, routes with their path points and stop
 * sequences, timetable entries and categories, favourites, search history and per-category update
 * stamps. One shared instance comes from getInstance. On the first install its constructor forces
 * an upgrade. Each read method builds a query with SQLiteQueryBuilder, copies the cursor rows into
 * model objects and closes the cursor, swapping in English columns when MyUtils.isNotGreek() is
 * true and valueExists accepts them. Route loading nests: getRoute calls getRouteDetail and
 * getRouteStop, and getRouteStop calls getStop once per stop. The insertOrUpdate methods each
 * replace a whole table inside one transaction, using a pre-formatted VALUES string.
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
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteDetail;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import utils.MyUtils;

/**
 * DATABASE_VERSION is the number the parent helper compares with the installed database to decide
 * whether onUpgrade runs, and it is also the new version passed by the first-install upgrade in
 * the constructor.
 */
public class MyDatabase extends SQLiteAssetHelper {
	
	// name for the main sqllite database file
	private static final String DATABASE_NAME = "data.db";
	// internal Database Versions
	private static final int DATABASE_VERSION = 6;

	/**
	 * Created lazily by getInstance. The constructor is public as well, so a separately built
	 * instance still shares the static fields below.
	 */
	private static MyDatabase mInstance = null;
	static MyUtils utils;
	/**
	 * Static application context, assigned both in getInstance and in the constructor. onUpgrade
	 * passes it to LocalPrefs, and getSearchResults reads the 'to' label string from it.
	 */
	static Context context;
	/**
	 * Read for its isRoutesMetavashEpistrofh flag, which decides whether route descriptions are
	 * replaced by fixed resource strings chosen by route type.
	 */
	ApplicationController appControl;
	
	/**
	 * Builds the instance only on the first call, from the application context, so no activity is
	 * kept alive. Later calls ignore ctx and return the same object.
	 */
	public static MyDatabase getInstance(Context ctx) {

		if (mInstance == null) {
			mInstance = new MyDatabase(ctx.getApplicationContext());		
			utils = new MyUtils();
			context=ctx.getApplicationContext();
		}
		return mInstance;
	}

	/**
	 * The super call registers the asset database name and version. The first-install branch then
	 * runs onUpgrade with old version 1 against DATABASE_VERSION (6). Because the two differ, that
	 * call also resets the stored update check.
	 */
	public MyDatabase(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		context=ctx;
		appControl = ApplicationController.getInstance(context);
		
		/*
		 * checks if it is the first time that the app runs, to force
		 * an upgrade in the database that copies the default database from the asset.
		 */
		if (LocalPrefs.isFirstInstall(ctx)){
			onUpgrade(getWritableDatabase(), 1, DATABASE_VERSION);
			// Cleared only after onUpgrade returns. If onUpgrade throws, the flag stays set and
			// the upgrade is tried again on the next construction.
			LocalPrefs.setFirstInstall(false, ctx);
		}
	} 
	/**
	 * 
	 * @return Data Database Version
	 */
	public static int getDatabaseVersion(){
		return DATABASE_VERSION;
	}
	
	/**
	 * Synchronized on this instance. Every write method and the first-install upgrade obtain the
	 * database through it.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	// on a version change, resets the stored update check
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		super.onUpgrade(db, oldVersion, newVersion);
		// When both versions are equal, the preference is left untouched. On first install the
		// constructor passes 1 and 6, so the preference is always reset there.
		if (oldVersion!=newVersion){
			LocalPrefs.setLongCheckForUpdateNUll(context);
		}
		
			
	}

	/**
	 * Returns the Stop based on stop_code
	 * @param stop_code Stop id
	 * @return Stops Object
	 */
	public Stops getStop(int stop_code) {
		// Returns an empty Stops object rather than null when no row matches, so getRouteStop
		// always receives a non-null stop. If a stop has several type-1 favourite rows, each row
		// is copied in turn and the last one's values remain.
		Stops stop = new Stops();

		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The literal '0 _id' fills column 0, so the stop fields start at index 1. The indices in
		// the loop depend on this exact order: Favorites_ID is at 10 and STOP_HEADING at 11.
		String[] sqlSelect = { "0 _id", "[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]",
				"[STOP_STREET]", "[STOP_DESCR_ENG]",
				"[STOP_STREET_ENG]", "[STOP_LNG]", "[STOP_LAT]",
				"[Favorites_ID]","[STOP_HEADING]" };
		// The left join keeps stops that have no favourite row. For those stops Favorites_ID is
		// null, getInt returns 0, and the stop is marked as not a favourite. Only favourites with
		// ITEM_TYPE 1 are matched.
		String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		// The argument is compared with STOP_ID, not Stop_Code, and as an int it is concatenated
		// directly into the WHERE clause.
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
			// The English description and street replace the Greek ones only when valueExists
			// accepts them, so a missing translation keeps the Greek text.
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6)))stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));

			stop.setHeading(cursor.getDouble(11));

			stop.setFavorite(cursor.getInt(10) != 0 ? true : false);
		}

		cursor.close();

		return stop;
	}
	/**
	 *  Returns Routes arriving to stop
	 * @param STOP_CODE stop Code
	 * @return List of Routes
	 */

	public List<Routes> getRoutes(int STOP_CODE) {
		// One query finds the distinct route ids for the stop, then getRoute(-1, id) loads each
		// route with its path and stops. A stop served by N routes therefore costs N further
		// queries, plus the nested ones inside each.
		List<Routes> Routes = new ArrayList<Routes>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// DAY_OF_WEEK runs from 1 (Sunday) to 7. For example, Tuesday gives "3", which builds the
		// column names Lines.Route_ID_DAY3_1 and Route_ID_DAY3_2.
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String currentDay = String.valueOf( day);

		String[] sqlSelect = { "DISTINCT RoutesStops.ROUTE_ID" };

		String sqlTables = "RoutesStops  inner join Routes on RoutesStops.route_id=Routes.route_id  inner join Lines on Routes.LINE_ID=Lines.LINE_ID";

		// Rows where this stop has RoutesStop_Order 1 are left out, so a route that begins at this
		// stop is not listed. The day test is OR-ed with 1=1, so it never removes a row; the day
		// columns only need to exist.
		String sqlWhere = "STOP_ID = " + STOP_CODE + " AND  [RoutesStop_Order] != 1 and (1=1 or Lines.Route_ID_DAY"
                + currentDay + "_1=Routes.ROUTE_ID or Lines.Route_ID_DAY" + currentDay + "_2=Routes.ROUTE_ID)";

		String orderBy = "";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {

			// With a line of -1, getRoute filters by ROUTE_ID. It can return several Routes
			// objects when the route's line has several MasterlinesDetails rows, and all of them
			// are added.
			List<Routes> temp = getRoute(-1, cursor.getInt(0));
			Routes.addAll(temp);
		}
		cursor.close();

		return Routes;
	}

	/**
	 * Returns a hashmap Arriving Routes per stop 
	 * A list of arriving routes for all the stops selected
	 * @param STOP_CODES
	 * @return hashmap stop_id-Routes
	 */
	public HashMap<Integer ,List<Routes> >getRoutes(List<Integer> STOP_CODES) {
		// Maps each given stop id to the routes passing through it. The list must be non-empty: an
		// empty list leaves stop_codes empty, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		HashMap<Integer ,List<Routes> >arrivingRoutesHash = new HashMap<Integer, List<Routes>>();
		List<Routes> Routes = new ArrayList<Routes>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


		String stop_codes="";
		// Builds the IN list. For example, [12, 40] gives '12,40,' and the trailing comma is cut
		// below to leave '12,40'.
		for (Integer in: STOP_CODES){
			stop_codes+=in.toString()+",";
		}
		stop_codes=stop_codes.substring(0,stop_codes.length()-1);
		
		// One string that holds two columns, so ROUTE_ID is read at index 0 and STOP_ID at index
		// 1.
		String[] sqlSelect = { "ROUTE_ID, STOP_ID " };

		String sqlTables=  "ROUTESSTOPS rts";

		String sqlWhere = "STOP_ID in ("+stop_codes+") ";

		String orderBy = "";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {

			// Each (route, stop) row runs a full getRoute load. A route serving two of the given
			// stops is loaded twice, once for each stop's list.
			List<Routes> temp = getRoute(-1, cursor.getInt(0));
			//A hashmap of arriving routes per station
			List<Routes> myList = arrivingRoutesHash.get(cursor.getInt(1));
			// The list is created on the first row for a stop. put then stores it under the same
			// key on every row, which replaces the entry with the same list object.
			if (myList == null) {
				myList = new ArrayList<Routes>();
			}
			myList.addAll(temp);
			arrivingRoutesHash.put(cursor.getInt(1),myList);
			// unique list of all arriving routes
			Routes.addAll(temp);
		}
		cursor.close();

		return arrivingRoutesHash;
	}
	/**
	 * Returns a list of the closest scheduled arrivals for a line from now onwards, based on ml_id, routeType (w/m/s)
	 * @param ml_id
	 * @param RouteType
	 * @param line_id
	 * @return list of schedules
	 */
	public List<Schedules> getSchedules(int ml_id, int RouteType, int line_id) {
		if (RouteType==3) RouteType=1; // circular routes use the type 1 schedule columns

		List<Schedules> lines = new ArrayList<Schedules>();
		List<Schedules> res = new ArrayList<Schedules>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The query below uses only the first category of getSchedulesCats' filtered and sorted
		// result. If there is no category, an empty list returns before any query runs.
		List <SchedulesCats> schedcats=getSchedulesCats(ml_id,null);
		if (schedcats == null || schedcats.size()<1){ //no schedule categories
			return res;
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(1900, Calendar.JANUARY, 1);

		// Column names are built from RouteType. For example, RouteType 2 reads sde_start2, joins
		// on sde_line2 and filters on sde_kp2.
		String[] sqlSelect = {
				"lines.line_id",
				"lines.line_code",
				"[SchedEntries].sdc_id",
				"SchedEntries.sde_start"+RouteType,
		};

		String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id "
                + "left join Lines on SchedEntries.sde_line" + RouteType + " =lines.line_id";

		String sqlWhere = " [SchedSeries].ml_code=" + ml_id + " and"
                + " [SchedEntries].sdc_id=" + schedcats.get(0).getSdc_code()
                + " and sde_kp" + RouteType + " !=1 and (SchedEntries.sde_start" + RouteType + " !=null or SchedEntries.sde_start" + RouteType + " !='null' )";

		// The line filter is added only when ApplicationController.MasterLinesNotUsedForUI is set
		// and line_id is non-zero. Otherwise entries for every line of the master line are
		// returned.
		if (ApplicationController.MasterLinesNotUsedForUI && line_id!=0) sqlWhere += " and lines.line_id="+line_id;

		String orderby = "sde_sort";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);

		
		while (cursor.moveToNext()) {

			Schedules temp = new Schedules();
			
			temp.setLine_code(cursor.getInt(0));
			temp.setLine_id_gr(cursor.getString(1));
			temp.setSdc_code(cursor.getInt(2));
			// The start time always goes into the sde_start1 field, whatever the RouteType. The
			// loop below splits it on ':' into hour and minute; a value with no ':' makes index
			// [1] throw ArrayIndexOutOfBoundsException.
			temp.setSde_start1(cursor.getString(3));

			
			
			lines.add(temp);
		}//while
		cursor.close();
		//pick the next departure after now
		Date now 	=new Date();
		Date cal 		=new Date();
		long minDiffence=999999999;
		int minIndex = 0;
		for ( int i=0 ; i<lines.size();i++){
			Schedules item =lines.get(i);
			int hour = Integer.parseInt(item.getSde_start1().split(":")[0]);
			cal.setHours(hour);
			int min = Integer.parseInt(item.getSde_start1().split(":")[1]);
			cal.setMinutes(min);
			long diff=cal.getTime() - now.getTime();
			if (diff >0 && diff < minDiffence ){
				minDiffence=diff;
				minIndex=i;
			}
		}
		// minDiffence starts at 999999999 and can never turn negative, so this test passes
		// whenever lines is non-empty. If no entry lies later today, minIndex stays 0 and the
		// first entry in sde_sort order is returned. An empty lines list yields an empty result.
		if (minDiffence>=0 &&minIndex < lines.size()){
			res.add(0,lines.get(minIndex));
		}
		
		return res;
	}
	/**
	 * Returns a list of scheduled arrivals for a line, based on sdc_id (schedules for what day of the week and ml_code (line id)
	 * @param sdc_id day of week
	 * @param ml_id line
	 * @param RouteType Scheadule for route type w/m/s
	 * @param line 
	 * @return list of schedules
	 */
	public List<Schedules> getSchedules(int sdc_id, int ml_id, int RouteType, Lines line) {

		// Runs the same query as the three-argument version, but with the category chosen by the
		// caller and with no mapping of RouteType 3 to 1. It returns every matching entry in
		// sde_sort order instead of only the next departure.
		List<Schedules> lines = new ArrayList<Schedules>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(1900, Calendar.JANUARY, 1);

		String[] sqlSelect = {
				"lines.line_id",
				"lines.line_code",
				"[SchedEntries].sdc_id",
				"SchedEntries.sde_start"+RouteType,
		};

		String sqlTables = "[SchedSeries] left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id "
                + "left join Lines on SchedEntries.sde_line" + RouteType + " =lines.line_id";

		String sqlWhere = " [SchedSeries].ml_code=" + ml_id + " and"
                + " [SchedEntries].sdc_id=" + sdc_id
                + " and sde_kp" + RouteType + " !=1 and (SchedEntries.sde_start" + RouteType + " !=null or SchedEntries.sde_start" + RouteType + " !='null' )";

		// A non-null line restricts entries to that line id. With null, entries for all lines of
		// the master line are returned.
		if (line!= null ) sqlWhere += " and lines.line_id="+line.getLINE_ID();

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
	 * Returns a list of scheduled categories (e. g. Monday--Friday,Saturday,Sunday)
	 * @param ml_id line
	 * @param line
	 * @return list of categories of schedules
	 */
	public List<SchedulesCats> getSchedulesCats(int ml_id,Lines line) {
		List<SchedulesCats> lines = new ArrayList<SchedulesCats>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and MONTH runs from 0 (January) to 11. Both are
		// used as indices into the validity strings below.
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		String currentDay = String.valueOf( day);
		int month = calendar.get(Calendar.MONTH);
		String currentMonth =  String.valueOf( month);
		
		
		String[] sqlSelect = {
				"distinct SchedLineCats.sdc_id",
				"sdc_descr",
				"sdc_descr_eng",
				"sdc_weekvalid",
				"sdc_monthvalid"};

		String sqlTables = "[SchedLineCats] left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id";
		// Rows are chosen by ml_id in SchedLineCats. The left join adds the descriptions and
		// validity strings from schedcats, and these are null for a category missing there.
		String sqlWhere = "ml_id= "+ml_id+"  ";
		
		//Don't change order by value
		String orderby = "sdc_weekvalid";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			SchedulesCats temp = new SchedulesCats();
			
			
			temp.setSdc_code(cursor.getInt(0));
			temp.setSdc_desc(cursor.getString(1));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(2)))temp.setSdc_desc(cursor.getString(2));
			temp.setSdc_weekvalid(cursor.getString(3));
			temp.setSdc_monthvalid(cursor.getString(4));

			lines.add(temp);
		}
		
		//keep categories valid this month and flag the ones valid today
		List <SchedulesCats> filtered = new ArrayList<SchedulesCats>();
		for (SchedulesCats item:lines){
			// sdc_monthvalid is read as one character per month, and sdc_weekvalid as one
			// character per weekday starting with Sunday. Example: on a Tuesday in March, month is
			// 2 and day is 3, so the third character of each string is tested. A null string or
			// one that is too short throws here.
			if (item.getSdc_monthvalid().charAt(month)=='1'){
				if (item.getSdc_weekvalid().charAt(day-1)=='1') item.setCd(1);
				filtered.add(item);
			}
		}
		cursor.close();
		// A SchedulesCats instance serves as the comparator. The three-argument getSchedules takes
		// the first element of this order.
		Collections.sort(filtered,new SchedulesCats());
		return filtered;
	}
	/**
	 * Returns the data for a line
	 * @param id line id
	 * @return line Data
	 */
	public Lines getLine(int id) {
		// Returns the first row in LINE_CODE order. When no line matches, lines.get(0) throws
		// IndexOutOfBoundsException instead of returning null.
		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		
		
		String[] sqlSelect = { "0 _id",
		                        "Lines.LINE_ID",
								"[LINE_Code]", 
								"[LINE_DESCR]", 
								"[LINE_DESCR_ENG]" ,
								"MasterlinesDetails.ml_id"};

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
		String sqlWhere = "Lines.LINE_ID= "+id+"  ";
		
		String orderby = "LINE_CODE";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			Lines temp = new Lines();
			
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) temp.setLINE_DESCR(cursor.getString(4));
			
			// The master line id is read with getShort, so it is taken as a 16-bit value.
			temp.setMASTERLINE_ID(cursor.getShort(5));
			
			
			lines.add(temp);
		}
		cursor.close();
		
		return lines.get(0);
	}
	/**
	 * Returns a list of Lines
	 * @return list
	 */
	public List<Lines> getLines() {
		// Every line is joined with MasterlinesDetails, so a line linked to several master lines
		// appears once per link, and a line with no link is absent.
		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		
		
		String[] sqlSelect = { "0 _id", 
				"Lines.LINE_ID",
				"[LINE_Code]", 
								"[LINE_DESCR]", 
								"[LINE_DESCR_ENG]" ,
								"MasterlinesDetails.ml_id"};

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
		
		String orderby = "LINE_CODE";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			Lines temp = new Lines();
			
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) temp.setLINE_DESCR(cursor.getString(4));
			
			temp.setMASTERLINE_ID(cursor.getShort(5));
			
			
			lines.add(temp);
		}
		cursor.close();
		
		return lines;
	}
	/**
	 * Return the data of all the lines that belong to the same masterLine
	 * @param ml masterLine
	 * @return list
	 */
	public List<Lines> getLines(MasterLine ml) {
		List<Lines> lines = new ArrayList<Lines>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		
		
		String[] sqlSelect = { "0 _id", 
				"Lines.[LINE_ID]",
				"[LINE_Code]", 
								"[LINE_DESCR]", 
								"[LINE_DESCR_ENG]" };

		String sqlTables = "Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id";
		String sqlWhere = 	"ml_id=" + ml.getID();
		
		// Rows with the higher mld_master value come first, followed by LINE_CODE order. Unlike
		// getLines(), no master line id is set on the results.
		String orderby = 
                "MasterlinesDetails.mld_master desc ,LINE_CODE";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			Lines temp = new Lines();
			
			temp.setLINE_ID(cursor.getInt(1));
			temp.setLINE_CODE(cursor.getString(2));
			temp.setLINE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) temp.setLINE_DESCR(cursor.getString(4));

			lines.add(temp);
		}
		cursor.close();
		
		return lines;
	}
	/**
	 * Returns the MasterLine that corresponds to the line id
	 * @param Line_id line id
	 * @return MasterLine data
	 */
	public MasterLine getMasterLine(int Line_id) {
		// Returns null when the line has no master-line link. When it has several, the one with
		// the lowest ml_code is returned.
		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		
		
		String[] sqlSelect = { "MasterlinesDetails.ml_id", 
				"[ml_code]",
				"[ml_descr]", 
								"[ml_descr_eng]" ,
								"[ml_complex]" };

		String sqlTables = "MasterLines inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id";
		String where = "MasterlinesDetails.line_id="+Line_id;
		
		String orderby =  "ml_code";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, where, null , null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3))) temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			
			lines.add(temp);
		}
		cursor.close();
		
		return lines.size()>0?lines.get(0):null;
	}
	/**
	 * Returns the list of MasterLines
	 * @return list
	 */
	public List<MasterLine> getMasterLine() {
		List<MasterLine> lines = new ArrayList<MasterLine>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		
		
		String[] sqlSelect = { 
				"[ml_id]",
				"[ml_code]",
				"[ml_descr]", 
								"[ml_descr_eng]" ,
								"[ml_complex]" };

		String sqlTables = "MasterLines";
		
		String orderby =  "ml_code";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null , null, null,
				orderby);
		

		while (cursor.moveToNext()) {
			MasterLine temp = new MasterLine();
			
			temp.setID(cursor.getInt(0));
			temp.setCode(cursor.getString(1));
			// When ApplicationController.isOASTH is false, a single leading '0' is removed from
			// the code, so '07' becomes '7' and '007' becomes '07'.
			if (!
					ApplicationController.isOASTH && 
					temp.getCode()!=null && temp.getCode().startsWith("0")) temp.setCode(temp.getCode().substring(1,temp.getCode().length()));
			temp.setDescription(cursor.getString(2));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(3))) temp.setDescription(cursor.getString(3));
			temp.setComplex(cursor.getInt(4));
			
			lines.add(temp);
		}
		cursor.close();
		
		return lines;
	}
	/**
	 * returns the list of favourite stops
	 * @return list of stops
	 */
	public List<Stops> getFavoritesStops() {
		// The query starts from Favorites. Favourites whose ITEM_TYPE is not 1, or whose stop no
		// longer exists, get null stop columns and are dropped by the WHERE clause, because a null
		// STOP_ID is never IN the subquery. Stops that are on no route are dropped as well.
		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id",
				"[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]",
				"[STOP_STREET]","[STOP_DESCR_ENG]", "[STOP_STREET_ENG]",
								"[STOP_LNG]", "[STOP_LAT]", 
								"[Favorites_ID]" ,
								"[STOP_HEADING]",
								"[Stop_To_Terminal]",
                "[Stop_To_Terminal_eng]"};

		String sqlTables = "Favorites left join Stops on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere= "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"+""+"\n  FROM [ROUTESSTOPS])";
		
		String limit = null;

		
		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere,null, null,
                null, null, limit);
		

		while (cursor.moveToNext()) {
			Stops stop = new Stops();

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			
			stop.setHeading(cursor.getDouble(11));
			
			stop.setFavorite(cursor.getInt(10) != 0 ? true : false);
			// The '|' separators become commas and the first character is then removed, so '|A|B'
			// becomes 'A,B'. An English value accepted for non-Greek locales replaces the Greek
			// one before that trim.
			if (valueExists(cursor.getString(12)))stop.setArriving_routes_terminals(cursor.getString(12).replace("|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(13)))stop.setArriving_routes_terminals(cursor.getString(13).replace("|", ","));
			if (stop.getArriving_routes_terminals()!=null && stop.getArriving_routes_terminals().length()>1) stop.setArriving_routes_terminals(stop.getArriving_routes_terminals().substring(1));

			stops.add(stop);
		}

		cursor.close();
		// Sorted by the natural order of Stops.
		Collections.sort(stops);
		return stops;
	}
	/**
	 * Returns a list of stops close to the parameters
	 * @param location center/origin
	 * @param from how many stops to skip
	 * @param to list from ... to
	 * @return list of stops
	 */
	public List<Stops> getStops(Location location, int from, int to) {
		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// dist is the squared difference in degrees of latitude and longitude, divided by 1000 and
		// with no square root. It is used only to rank stops, and squaring keeps the nearest-first
		// order. Example: a stop 0.01 degrees north and 0.02 degrees east gives (0.0001 + 0.0004)
		// / 1000 = 0.0000005.
		String dist=	"((" + location.getLatitude() + " - STOP_LAT) * ("
                + location.getLatitude() + " - STOP_LAT) + (" + location.getLongitude()
                + " - STOP_LNG) * (" + location.getLongitude() + " - STOP_LNG))/1000 as 'dist'" ;
		String[] sqlSelect = { "0 _id", 
				"[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]",
				"[STOP_STREET]","[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]", "[STOP_LAT]", 
				"[Favorites_ID]" ,
				"[STOP_HEADING]",
				"[Stop_To_Terminal]",
				"[Stop_To_Terminal_eng]",
				dist };
		
		String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		// Keeps only stops that appear in RoutesStops on a route present in Routes.
		String sqlWhere= "STOPS.STOP_ID in (SELECT DISTINCT stop_ID from routesstops  "+"\n"
				+"inner join routes on routes.route_ID=RoutesStops.route_id"+"\n"
				+ "where  RoutesStops.stop_id=stops.stop_id)";
		String sqlWhere2 = ""; //not used yet
		String sqlWhere3 = "";

		// SQLite reads LIMIT 'a,b' as offset a followed by count b, so 'to' is the number of rows
		// returned, not an end position. For example, from 20 and to 10 give rows 21 to 30.
		String limit = String.valueOf(from)+","+String.valueOf(to);
		
		String order = "dist";

		
		qb.setTables(sqlTables);
		Log.d("getStops","cursor start");
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere+sqlWhere2+sqlWhere3, null, null, null,
            order, limit);
		Log.d("getStops","cursor end");

		while (cursor.moveToNext()) {
			Stops stop = new Stops();

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			
			stop.setHeading(cursor.getDouble(11));
			
			stop.setFavorite(cursor.getInt(10) != 0 ? true : false);
			// The stored distance is recomputed with Location.distanceTo, which returns metres, so
			// dividing by 1000 gives kilometres. The query's dist column is not read back.
			Location l =new Location("");
			l.setLatitude(stop.getSTOP_LAT());
			l.setLongitude(stop.getSTOP_LNG());
			stop.setDistance(location.distanceTo(l)/1000);
			if (valueExists(cursor.getString(12)))stop.setArriving_routes_terminals(cursor.getString(12).replace("|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(13)))stop.setArriving_routes_terminals(cursor.getString(13).replace("|", ","));
			if (stop.getArriving_routes_terminals()!=null && stop.getArriving_routes_terminals().length()>1) stop.setArriving_routes_terminals(stop.getArriving_routes_terminals().substring(1));
            stops.add(stop);
		}

		cursor.close();
		// Reorders only the page already fetched, using the natural order of Stops.
		Collections.sort(stops);
		return stops;
	}
	/**
	 * Return list of stops with the same description
	 * @param STOP_DESCR stop description
	 * @return list of stops
	 */
	public List<Stops> getStops(String STOP_DESCR) {
		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", 
				"[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]"	,
				"[STOP_STREET]","[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]", "[STOP_LAT]", 
				"[Favorites_ID]" ,
				"[STOP_HEADING]" };
		
		String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		// The same bound value is tested against both the Greek and the English description.
		// String.valueOf turns a null argument into the text 'null', which is then what gets
		// searched for.
		String sqlWhere= "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"+""+"\n  FROM [RoutesStops]) and ( STOP_DESCR=?"
                + " OR STOP_DESCR_ENG=?)";
		// description is bound as an argument, not concatenated into the query
		String[] sqlArgs = { String.valueOf(STOP_DESCR), String.valueOf(STOP_DESCR) };

		
		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere,sqlArgs, null, null,
            null,  null);
		

		while (cursor.moveToNext()) {
			Stops stop = new Stops();

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			
			stop.setHeading(cursor.getDouble(11));
			
			stop.setFavorite(cursor.getInt(10) != 0 ? true : false);

			stops.add(stop);
		}

		cursor.close();
		return stops;
	} 
	/**
	 * 
	 * @param s string to be checked against null, length and not contain the string 'null' or 'NULL'
	 * @return true/false
	 */
	public boolean valueExists (String s){
		// Returns false for null, the empty string, and exactly 'null' or 'NULL'; other casings
		// such as 'Null' count as present. The single | is reached only after the null test has
		// failed, so it never sees null.
		return !( s==null || s.isEmpty() || s.compareTo("null")==0 |s.compareTo("NULL")==0) ;
	}
	/**
	 * Return stops based on stop id
	 * @param STOP_ID stop id
	 * @return list of stops
	 */
	public List<Stops> getStopsCode(int STOP_ID) {
		// Uses the same columns and mapping as getStops(String) but selects by STOP_ID. A stop
		// with several type-1 favourite rows appears once per row; otherwise the list holds zero
		// or one stop.
		List<Stops> stops = new ArrayList<Stops>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", 
				"[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]"	,
				"[STOP_STREET]","[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]", "[STOP_LAT]", 
				"[Favorites_ID]" ,
				"[STOP_HEADING]" };
		
		String sqlTables = "Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ";

		String sqlWhere= "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID"+""+"\n  FROM [RoutesStops]) and STOP_ID="+STOP_ID;

		
		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere,null, null, null,
            null,  null);
		

		while (cursor.moveToNext()) {
			Stops stop = new Stops();

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			
			stop.setHeading(cursor.getDouble(11));
			
			stop.setFavorite(cursor.getInt(10) != 0 ? true : false);

			stops.add(stop);
		}

		cursor.close();
		return stops;
	}
	/**
	 * Returns all routes and stops as search entries
	 * @return list of search results
	 */
	public ArrayList<SearchResults> getSearchResults() {
		// Builds the full search index in two passes: each route joined with its line becomes a
		// type 2 entry, and then each stop becomes a type 4 entry. Stops are not filtered by
		// RoutesStops here, unlike the other stop queries.
		ArrayList<SearchResults> results = new ArrayList<SearchResults>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// One string carrying eight columns, so indices 0 to 7 follow its comma order.
		String[] sqlSelect = { "Lines.Line_Code, ROUTES.ROUTE_DESCR,ROUTES.ROUTE_ID,Lines.LINE_ID,Lines.line_descr,ROUTES.[route_type],ROUTES.ROUTE_DESCR_ENG,Lines.line_descr_eng" };

		String sqlTables = "ROUTES inner join Lines on Routes.Line_ID=Lines.Line_ID ";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);

		while (cursor.moveToNext()) {
			SearchResults temp1 = new SearchResults();
			temp1.setType(2);
			
			
			String route_desc =cursor.getString(1);
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) route_desc =cursor.getString(6);
			
			int route_type=cursor.getInt(5);
			// When isRoutesMetavashEpistrofh is set, route types 1, 2 and 3 replace the
			// description with fixed resource strings. Any other type keeps the database text.
			if (appControl.isRoutesMetavashEpistrofh){
				if (route_type ==1) route_desc =ApplicationController.getContext().getResources().getString(R.string.metavash);
				else if (route_type ==2) route_desc =ApplicationController.getContext().getResources().getString(R.string.epistrofh);
				else if (route_type ==3) route_desc =ApplicationController.getContext().getResources().getString(R.string.circle);
			}

			String line_descr=cursor.getString(4);
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))) line_descr=cursor.getString(7);
			
			// The keyword format is code, line description and route description. For example,
			// line code '10', line 'X' and route 'Y' give '10: X (Y)'.
			temp1.setKeyword(cursor.getString(0) + ": "
                + line_descr + " ("
                + route_desc + ")");
			//If line not found, skip row
			if (temp1.getKeyword()!=null) {
				Routes temp = new Routes();
				temp.setLINE_ID(cursor.getInt(3));
				temp.setROUTE_ID(cursor.getInt(2));
				
				temp1.setObj(temp);
				
				// The route and line ids are copied onto the result so that insertSearchRecent can
				// store them and getSearchRecent can restore them without the Routes object.
				temp1.setRoute_Code(temp.getROUTE_ID());
				temp1.setLine_Code(temp.getLINE_ID());
				
				results.add(temp1);
			}
		}

		cursor.close();
		
		// There is no Favorites join here, so STOP_HEADING is at index 10 and the terminal columns
		// are at 11 and 12, one position lower than in the other stop queries.
		String[] sqlSelect2 = { "0 _id",
				"[Stop_Id]",
				"[Stop_Type]", "[Stop_Code]", "[STOP_DESCR]",
				"[STOP_STREET]","[STOP_DESCR_ENG]", "[STOP_STREET_ENG]", "[STOP_LNG]", "[STOP_LAT]", 
								"[STOP_HEADING]",
								"[Stop_To_Terminal]",
								"[Stop_To_Terminal_eng]"};
		
		sqlTables = "Stops   ";

		
		qb.setTables(sqlTables);
		cursor = qb.query(db, sqlSelect2, null,null, null, null,
            null, null);

		while (cursor.moveToNext()) {
			Stops stop = new Stops();

			stop.setSTOP_ID(cursor.getInt(1));
			stop.setSTOPTYP_CODE(cursor.getInt(2));
			stop.setSTOP_CODE(cursor.getString(3));
			stop.setSTOP_DESCR(cursor.getString(4));
			stop.setSTOP_STREET(cursor.getString(5));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) stop.setSTOP_DESCR(cursor.getString(6));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7)))stop.setSTOP_STREET(cursor.getString(7));
			stop.setSTOP_LNG(cursor.getDouble(8));
			stop.setSTOP_LAT(cursor.getDouble(9));
			
			stop.setHeading(cursor.getDouble(10));
			
			if (valueExists(cursor.getString(11)))stop.setArriving_routes_terminals(cursor.getString(11).replace("|", ","));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(12)))stop.setArriving_routes_terminals(cursor.getString(12).replace("|", ","));
			if (stop.getArriving_routes_terminals()!=null && stop.getArriving_routes_terminals().length()>1) stop.setArriving_routes_terminals(stop.getArriving_routes_terminals().substring(1));
	
			
			// A null street becomes empty text, so the keyword below ends its code part with ' - '
			// and nothing after it, instead of 'null'.
			if (stop.getSTOP_STREET()==null)stop.setSTOP_STREET("");
		
			
			SearchResults temp1 = new SearchResults();
			temp1.setType(4);
			String toterm=stop.getArriving_routes_terminals();
			if (toterm==null) toterm="" ;
			// Terminal text longer than 30 characters is cut to 28 characters plus '..', keeping
			// the label at 30 characters.
			if (toterm.length()>30) toterm=toterm.substring(0, 28)+"..";
			
			// Example: description 'S', code '123', street 'R' and terminals 'A,B' give 'S (123 -
			// R) ' followed by the 'to' string, a space and 'A,B'.
			temp1.setKeyword(stop.getSTOP_DESCR() + " ("
                + String.valueOf(stop.getSTOP_CODE())
                + ((stop.getSTOP_STREET() == null) ? "" : (" - " + stop.getSTOP_STREET())) + ") "
                + context.getString(R.string.to) + " " + toterm);
			
			
			temp1.setObj(stop);
			temp1.setItemId(stop.getSTOP_ID());
			temp1.setLng(stop.getSTOP_LNG());
			temp1.setLat(stop.getSTOP_LAT());
			//If stop not found, skip row
			if (temp1.getKeyword()!=null) results.add(temp1);
		}

		cursor.close();
		return results;
	}
	/**
	 * returns the list of all routes
	 * @return list of routes
	 */
	public List<Routes> getRoutes() {
		// Lists every route with its line, ordered by line code and then route type, without
		// loading path points or stops. Because the day test is OR-ed with 1=1, routes for all
		// days pass.
		List<Routes> Routes = new ArrayList<Routes>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String currentDay = String.valueOf( day);
		String[] sqlSelect = { "0 _id", "[ROUTE_ID]", "Routes.[LINE_ID]",
			"[ROUTE_DESCR]", "[ROUTE_DISTANCE]", "[ROUTE_TYPE]",
			"[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]", "Lines.line_descr_ENG" };

		String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID";

		String sqlWhere = "(1=1 or Lines.Route_ID_DAY" + currentDay + "_1=Routes.ROUTE_ID or Lines.Route_ID_DAY" + currentDay + "_2=Routes.ROUTE_ID)";

		String orderBy = "[LINE_CODE],[ROUTE_TYPE]";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			Routes temp = new Routes();

			temp.setROUTE_ID(cursor.getInt(1));
			temp.setLINE_ID(cursor.getInt(2));
			temp.setROUTE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(8))) temp.setROUTE_DESCR(cursor.getString(8));
			temp.setROUTE_DISTANCE(cursor.getDouble(4));
			temp.setROUTE_TYPE(cursor.getInt(5));

			temp.setLINE_CODE(cursor.getString(6));
			temp.setLINE_DESCR(cursor.getString(7));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(9))) temp.setLINE_DESCR(cursor.getString(9));
			if (appControl.isRoutesMetavashEpistrofh){
				
				if (temp.getROUTE_TYPE() ==1) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
				else if (temp.getROUTE_TYPE() ==2) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
				else if (temp.getROUTE_TYPE() ==3) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));
			}
			
			Routes.add(temp);
		}

		cursor.close();

		return Routes;
	}

	/**
	 * returns a route based on LINE_CODE, ROUTE_ID
	 * @param LINE_CODE
	 * @param ROUTE_ID
	 * @return list of routes
	 */
	public List<Routes> getRoute(int LINE_CODE, int ROUTE_ID) {
		// -1 means the argument is not given. A line id takes precedence, otherwise a route id
		// filters. With both at -1 the WHERE clause is empty and all routes are returned, each
		// with its nested loads. LINE_CODE is compared with Routes.LINE_ID.
		List<Routes> Routes = new ArrayList<Routes>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		String currentDay = String.valueOf( day);
		String[] sqlSelect = { "0 _id", "[ROUTE_ID]", "Routes.[LINE_ID]",
			"[ROUTE_DESCR]", "[ROUTE_DISTANCE]", "[ROUTE_TYPE]",
			"[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]", "Lines.line_descr_ENG","Lines.line_id", "MasterlinesDetails.ml_id" };

		// The inner join with MasterlinesDetails drops routes whose line has no master line and
		// repeats a route once for each master-line link. ml_id is read at index 11.
		String sqlTables = "Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID " +
				"inner join MasterlinesDetails on Lines.LINE_ID=MasterlinesDetails.line_id";

		String sqlWhere ="";
		if (LINE_CODE != -1)
			sqlWhere = "Routes.LINE_ID = " + LINE_CODE + " and ( 1=1 or Lines.Route_ID_DAY" + currentDay + "_1=Routes.ROUTE_ID or Lines.Route_ID_DAY" + currentDay + "_2=Routes.ROUTE_ID)";
		else if (ROUTE_ID != -1)
			sqlWhere = "Routes.ROUTE_ID = " + ROUTE_ID ;

		String orderBy = "[ROUTE_TYPE]";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			Routes temp = new Routes();

			temp.setROUTE_ID(cursor.getInt(1));
			temp.setLINE_ID(cursor.getInt(2));
			temp.setROUTE_DESCR(cursor.getString(3));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(8))) temp.setROUTE_DESCR(cursor.getString(8));
			temp.setROUTE_DISTANCE(cursor.getDouble(4));
			temp.setROUTE_TYPE(cursor.getInt(5));
			// Overwrites the value from index 2 with Lines.line_id, which is the same id through
			// the join condition.
			temp.setLINE_ID(cursor.getInt(10));

			temp.setLINE_CODE(cursor.getString(6));
			temp.setLINE_DESCR(cursor.getString(7));
			if (MyUtils.isNotGreek() && valueExists(cursor.getString(9))) temp.setLINE_DESCR(cursor.getString(9));

			// getRouteStop calls getStop once per stop, so loading one route costs two queries
			// plus one per stop.
			temp.setRoute_Detail(getRouteDetail(temp.getROUTE_ID()));
			temp.setRoute_Stops(getRouteStop(temp.getROUTE_ID(), -1));
			if (appControl.isRoutesMetavashEpistrofh){
				/**All route descr with MetavashEpistrofh**/
				if (temp.getROUTE_TYPE() ==1) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
				else if (temp.getROUTE_TYPE() ==2) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
				else if (temp.getROUTE_TYPE() ==3) temp.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));
			}
            temp.setMASTERLINE_ID(cursor.getInt(11));
			Routes.add(temp);
		}

		cursor.close();

		return Routes;
	}

	/**
	 * Returns the path points of a route, in order
	 * @param ROUTE_ID
	 * @return list of RouteDetail
	 */
	public List<RouteDetail> getRouteDetail(
			int ROUTE_ID) {
		// Returns the path points of one route in RouteDetail_Order, or an empty list when there
		// are none. Latitude goes into ROUTED_X and longitude into ROUTED_Y.
		List<RouteDetail> RouteDetails = new ArrayList<RouteDetail>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[ROUTESDETAIL_ID]", "[ROUTE_ID]",
			"[RouteDetail_Lat]", "[RouteDetail_Lng]", "[RouteDetail_Order]" };

		String sqlTables = "ROUTESDETAILS";

		String sqlWhere = "ROUTE_ID = " + ROUTE_ID;

		String orderBy = "[RouteDetail_Order]";

		qb.setTables(sqlTables);

		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);

		while (cursor.moveToNext()) {
			RouteDetail temp = new RouteDetail();

			temp.setROUTED_CODE(cursor.getInt(1));
			temp.setROUTE_ID(cursor.getInt(2));
			temp.setROUTED_X(cursor.getDouble(3));
			temp.setROUTED_Y(cursor.getDouble(4));

			temp.setROUTED_ORDER(cursor.getInt(5));

			RouteDetails.add(temp);
		}

		cursor.close();

		return RouteDetails;
	}

	/** Returns a list of the stops to be visited from stop to stop
	 * @param ROUTE_ID
	 * @param STOP_ID
	 * @return list
	 */
	public List<RouteStop> getRouteStop(int ROUTE_ID, int STOP_ID) {
		// A route id takes precedence over a stop id. With both at -1 the WHERE clause is empty,
		// so every RoutesStops row is loaded, each with its own getStop query.
		List<RouteStop> RouteStops = new ArrayList<RouteStop>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = { "0 _id", "[ROUTESSTOP_ID]", "[ROUTE_ID]",
				"[STOP_ID]", "[ROUTESSTOP_ORDER]" };
		
		String sqlTables = "RoutesStops";
		
		String sqlWhere = "";
		if (ROUTE_ID !=-1) sqlWhere = "ROUTE_ID = " + ROUTE_ID;
		else if (STOP_ID !=-1) sqlWhere = "STOP_ID = " + STOP_ID;
		
		String orderBy = "[ROUTESSTOP_ORDER]";
		
		qb.setTables(sqlTables);
		
		Cursor cursor = qb.query(db, sqlSelect, sqlWhere, null, null, null,
				orderBy);
		
		while (cursor.moveToNext()) {
			RouteStop temp = new RouteStop();
			
			temp.setROUTSTOP_ID(cursor.getInt(1));
			temp.setROUTE_ID(cursor.getInt(2));
			temp.setSTOP_ID(cursor.getInt(3));
			temp.setROUTSTOP_ORDER(cursor.getInt(4));
			
			// getStop returns an empty Stops object when the id has no row, so the coordinates
			// below then hold whatever that object contains. ROUTSTOP_X takes the latitude and
			// ROUTSTOP_Y the longitude, the same X/Y use as RouteDetail.
			temp.setStop(getStop(temp.getSTOP_ID()));
			//stop coordinates
			temp.setROUTSTOP_X(temp.getStop().getSTOP_LAT());
			temp.setROUTSTOP_Y(temp.getStop().getSTOP_LNG());
			
			RouteStops.add(temp);
		}
	
		cursor.close();
		
		return RouteStops;
	}
	// crud operations for favourites
	/**
	 * Adds favourite in favourites table
	 * @param TYPE_CODE (Line, Stop, Route)
	 * @param Object_CODE (STOP_ID,LINE_ID, ROUTE_ID???)
	 * @return true/false
	 */
	public boolean insertFavorite(int TYPE_CODE, int Object_CODE) {
		// There is no check for an existing favourite, so a repeated call adds another row. For
		// stops, that row then repeats the stop in queries that left-join Favorites.
		// SQLiteDatabase.insert returns -1 on failure, which gives false.
		boolean result = false;

		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		values.put("ITEM_TYPE", TYPE_CODE);
		values.put("ITEM_ID", Object_CODE);


		Long rowId = db.insert("Favorites", null, values);
		if (rowId != -1)
			result = true;
		return result;
	}

	/**
	 * Deletes a favourite from favourites table
	 * @param TYPE_CODE (Line, Stop, Route)
	 * @param Object_CODE (STOP_ID,LINE_ID, ROUTE_ID???)
	 * @return true/false
	 */
	public boolean deleteFavorite(int TYPE_CODE, int Object_CODE) {
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every row with this type and id, so duplicates go together. false means no row
		// matched.
		int rowsAffected = db.delete("Favorites",
				"ITEM_TYPE =?  AND ITEM_ID =? ", new String[] {
						String.valueOf(TYPE_CODE),
						String.valueOf( Object_CODE) });
		if (rowsAffected > 0) {
			result = true;
		}
		return result;
	}
	/**
	 * Deletes all favourites
	 * @return true/false
	 */
	public boolean deleteAllFavorites() {
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();

		// A null where clause deletes every row. The method also returns false when the table was
		// already empty.
		int rowsAffected = db.delete("Favorites",null,null);
		if (rowsAffected > 0) {
			result = true;
		}
		return result;
	}
	/**
	 * Deletes all recent objects
	 * @return true/false
	 */
	public boolean deleteAllRecents() {
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();

		// Clears the whole search history that getSearchRecent reads. It returns false when there
		// was nothing to delete.
		int rowsAffected = db.delete("SEARCHHISTORY",null,null);
		if (rowsAffected > 0) {
			result = true;
		}
		return result;
	}
	/**
	 * Stores a recent search result in the search history table
	 * @param res search results
	 * @return true/false
	 */
	public boolean insertSearchRecent(SearchResults res) {
		boolean result = false;

		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting rows with the same keyword first keeps a single entry per keyword and gives it
		// the newest rowid, so a repeated search moves to the top of getSearchRecent.
		db.delete("SEARCHHISTORY", "SearchHistory_Keyword =? ", new String[] { String
                .valueOf(res.getKeyword()) });
		ContentValues values = new ContentValues();

		values.put("SearchHistory_Keyword", res.getKeyword());
		values.put("SearchHistory_Type", res.getType());
		values.put("SearchHistory_KeywordSubTitle", res.getKeywordSubTitle());
		values.put("SearchHistory_ItemID", res.getItemId());
		values.put("SearchHistory_Lat",res.getLat());
		values.put("SearchHistory_Lng",res.getLng());
		values.put("SearchHistory_RouteCode",res.getRoute_Code());
		values.put("SearchHistory_LineCode",res.getLine_Code());
		
		
		Long rowId = db.insert("SEARCHHISTORY", null, values);
		if (rowId != -1)
			result = true;
		return result;
	}
	/**
	 * Returns last 5 searchresults
	 * @return arraylist searchresults 
	 */
	public ArrayList<SearchResults> getSearchRecent() {
		ArrayList<SearchResults> results = new ArrayList<SearchResults>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// rowid descending with a limit of 5 returns the five most recently inserted entries,
		// newest first.
		String sqlorder = "rowid desc"  ;
		String limit="5" ;
		String[] sqlSelect = { " SearchHistory_Keyword,SearchHistory_Type,SearchHistory_KeywordSubTitle,SearchHistory_ItemID,SearchHistory_Lat,SearchHistory_Lng,SearchHistory_RouteCode,SearchHistory_LineCode" };

		String sqlTables = "SEARCHHISTORY ";

		qb.setTables(sqlTables);
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, sqlorder,limit);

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

		return results;
	}


	/**
	 * Updates the version of a data category in the UVersions Table.  
	 * Each category stores the last time the category tables were updated.
	 * @param version UVersions
	 * @return true if a row was updated
	 */
	public boolean updateUVersions(UVersions version) {
		SQLiteDatabase db = this.getWritableDatabase();


	    ContentValues cv = new ContentValues();
	    cv.put("UVersion_DESCR", version.getDescr());
	    cv.put("UVersion_LASTUPDATELONG", version.getLASTUPDATE());
	    // Updates only an existing row with the same description and never inserts one, so an
	    // unknown category returns false.
	    int rowsAffected = db.update("UVersions", cv, "UVersion_DESCR =? ", new String[] { String
                .valueOf(version.getDescr()) });
	    		
	    return (rowsAffected>0?true:false);			

	}
	/**
	 * Returns the Versionfor a category of data
	 * @return list of UVersions
	 */
	public List<UVersions> getUVersions() {
		List<UVersions> results = new ArrayList<UVersions>();
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The second string holds two columns, so UVersion_LASTUPDATELONG is at index 2. The text
		// column at index 1 is not read.
		String[] sqlSelect = {
				"[UVersion_DESCR]",
				"[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]" 
		};

		String sqlTables = "[UVersions]";
		qb.setTables(sqlTables); 
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, "");

		while (cursor.moveToNext()) {
			UVersions temp = new UVersions();
			temp.setDescr(cursor.getString(0));
			temp.setLASTUPDATE( cursor.getLong(2));
			results.add(temp);			
		}

		cursor.close();

		return results;
	}

	/**
	 * Returns the sum of UVersion_LASTUPDATELONG over all the categories
	 */
	public long getUVersionsNumber() {
		List<UVersions> results = new ArrayList<UVersions>();
		long number=0;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {
				"[UVersion_DESCR]",
				"[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]" 
		};

		String sqlTables = "[UVersions]";
		qb.setTables(sqlTables); 
		Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);

		while (cursor.moveToNext()) {
				// Sums the column over all rows. For example, stamps 100, 250 and 40 give 390. An
				// empty table gives 0, and a null value adds 0.
				number+=cursor.getLong(2);
		}

		cursor.close();

		return number;
	}
	
	
	/**
	 * Inserts routes to the database in statements of 499 rows each, within one transaction.
	 * If the transaction fails, the TABLE will not be updated
	 * @param res value tuples separated by ','
	 * @return true if all ok ELSE false
	 */
	public boolean insertOrUpdateRoutes (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		// The DELETE and all inserts run in one transaction, and setTransactionSuccessful is
		// reached only after the last chunk. On an SQLException, endTransaction in finally
		// therefore rolls back and the old rows remain. The return in the catch block still runs
		// finally first.
		try {
			db.beginTransaction();
			//route_id,line_id	,route_descr	,route_descr_eng,route_type,route_distance
			db.execSQL("DELETE FROM ROUTES;");
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				// The slicing expects the index of the ')' that starts the 499th '),(' separator,
				// or -1 when fewer separators remain. With the separator at 4 in '(1,a),(2,b)',
				// substring(0, 5) is '(1,a)', and index + 2 restarts the rest at '(2,b)'.
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance)" +
                        " values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					// The last statement takes whatever remains. An empty res leaves 'values '
					// with nothing after it; that statement fails and the whole replacement is
					// rolled back.
					db.execSQL("insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance) values "+res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){
			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * Inserts route stops to the database in statements of 499 rows each, within one transaction.
	 * If the transaction fails, the TABLE will not be updated
	 * @param res value tuples separated by ','
	 * @return true if all is OK else false
	 */
	public boolean insertOrUpdateRouteStops (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();

			// Tuples must follow (RoutesStop_ID, route_id, stop_id, RoutesStop_Order). getRoutes,
			// getRouteStop and the stop filters read this table.
			db.execSQL("DELETE FROM RoutesStops;");
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) "
                            + "values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) "
                            + "values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){
			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * Inserts RouteDetails to the database in statements of 499 rows each, within one transaction.
	 * If the transaction fails, the TABLE will not be updated
	 * @param res value tuples separated by ','
	 * @return true if all ok ELSE false
	 */
	public boolean insertOrUpdateRouteDetail (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();
			//RoutesDetail_ID,  route_id	, RouteDetail_Order	, RouteDetail_Lat,RouteDetail_Lng
			//delete all existing rows first.
			db.execSQL("DELETE FROM ROUTESDETAILS;");
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					// Each tuple supplies id, route, order, latitude and longitude in that order.
					// getRouteDetail reads the latitude back into ROUTED_X.
					db.execSQL("insert into ROUTESDETAILS" +
							"([RoutesDetail_ID],[Route_ID],[RouteDetail_Order],[RouteDetail_Lat],[RouteDetail_Lng]) " +
                            "values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into ROUTESDETAILS" +
							"([RoutesDetail_ID],[Route_ID],[RouteDetail_Order],[RouteDetail_Lat],[RouteDetail_Lng]) " +
                            "values "+res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			Crashlytics.logException(e);

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * Uses the same delete-then-chunked-insert pattern inside one transaction as
	 * insertOrUpdateRoutes. The table name and column list are held in locals and joined into each
	 * statement, and it returns false on an SQLException with the old rows kept.
	 */
	public boolean insertOrUpdateMASTERLINES (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "MASTERLINES";
		try {

			String tableName = category;
			String columns = "[ml_id],[ml_code],[ml_descr],[ml_descr_eng],"+
					"[ml_complex]";

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * Rows link lines to master lines for every join on MasterlinesDetails. The mld_master value
	 * drives the ordering in getLines(MasterLine).
	 */
	public boolean insertOrUpdateMASTERLINESDetails (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "MASTERLINESDetails";
		try {

			String tableName = category;
			String columns = "[mld_id],[ml_id],[line_id],[mld_master]";

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * The ml_code stored here is what both getSchedules methods match against their ml_id
	 * argument. sds_id joins these rows to SchedEntries.
	 */
	public boolean insertOrUpdateSchedSeries (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "SchedSeries";
		try {

			String tableName = category;
			String columns = "[sds_id],[sds_code],[ml_code]";

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * Rows pair a master line with a schedule category, and getSchedulesCats selects them by
	 * ml_id.
	 */
	public boolean insertOrUpdateSchedLineCats (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "SchedLineCats";
		try {

			String tableName = category;
			String columns = "[ml_id],[sdc_id],[month_valid]";

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * The column list comes from ApplicationController.getSched_entries_columns, so the tuples in
	 * res must follow that list's order. The schedule queries read the sde_startN, sde_lineN,
	 * sde_kpN and sde_sort columns of this table.
	 */
	public boolean insertOrUpdateSchedEntries (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "SchedEntries";
		try {

			String tableName = category;
			String columns = ApplicationController.getSched_entries_columns;

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/**
	 * The sdc_weekvalid and sdc_monthvalid strings stored here are the per-character validity
	 * flags that getSchedulesCats indexes by weekday and month.
	 */
	public boolean insertOrUpdateSchedCats (String res) {

		boolean success=false; 

		SQLiteDatabase db = this.getWritableDatabase();

		String category =  "SchedCats";
		try {

			String tableName = category;
			String columns = "[sdc_id],[sdc_descr],[sdc_descr_eng],[sdc_weekvalid],[sdc_monthvalid]";

			/*Step 1 : erase table
			 * 
			 */
			db.beginTransaction();

			db.execSQL("DELETE FROM " + tableName + ";");

			/*Step 2 : Insert new values to the database. 499
			 * 
			 */
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into " + tableName + "(" + columns + ") values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into " + tableName + "(" + columns + ") " +
                            " values " + res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){

			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	
	/**
	 * Inserts stops to the database in statements of 499 rows each, within one transaction.
	 * If the transaction fails, the TABLE will not be updated
	 * @param res value tuples separated by ','
	 * @return true if all ok ELSE false
	 */
	public boolean insertOrUpdateStops (String res) {

		boolean success=false; 
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
			db.beginTransaction();
			// Each tuple has thirteen values in the listed column order. The terminal columns keep
			// their '|' separators, which the read methods turn into commas.
			db.execSQL("DELETE FROM STOPS;");
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					db.execSQL("insert into STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],"+
	               			"[Stop_Street_Eng],[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal]," +
                            "[Stop_To_Terminal_Eng]) values "+res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					db.execSQL("insert into STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],"+
	                			"[Stop_Street_Eng],[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal],"
                            +
                            "[Stop_To_Terminal_Eng]) values "+res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){
			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
	/** Inserts lines to the database in statements of 499 rows each, within one transaction.
	 * If the transaction fails, the TABLE will not be updated
	 * @param res value tuples separated by ','
	 * @return true if all ok ELSE false
	 */
	public boolean insertOrUpdateLines (String res) {

		boolean success=false; 
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();

			// Each tuple holds id, code, both descriptions and two route ids for each of days 1 to
			// 7, eighteen values in all. The Route_ID_DAYn_m columns are the ones named by the day
			// tests in the route queries.
			db.execSQL("DELETE FROM LINES;");
			int index;
			boolean addExtra=true;
			// insert in chunks of 499 rows
			do {
				index=MyUtils.nthOccurrence(res,"),(",499);	
				if	(index!=-1){
					//line_id, line_code, line_descr, LINE_DESCR_ENG, route_id_day1_1, route_id_day1_2, route_id_day2_1, route_id_day2_2, route_id_day3_1, route_id_day3_2, route_id_day4_1, route_id_day4_2, route_id_day5_1, route_id_day5_2, route_id_day6_1, route_id_day6_2, route_id_day7_1, route_id_day7_2)
					db.execSQL("insert into LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng] " +
                            " ,[Route_ID_DAY1_1],[Route_ID_DAY1_2],[Route_ID_DAY2_1],[Route_ID_DAY2_2],[Route_ID_DAY3_1]," +
                            "[Route_ID_DAY3_2],[Route_ID_DAY4_1],[Route_ID_DAY4_2]" +
					"      ,[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      " +
					",[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]" +
					") values " +res.substring(0, index+1));
					res=res.substring(index+2, res.length());
				}else {
					//insert the remaining rows and stop
					
					db.execSQL("insert into LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng] " +
                            " ,[Route_ID_DAY1_1]      ,[Route_ID_DAY1_2]      ,[Route_ID_DAY2_1]      ,[Route_ID_DAY2_2]      " +
                            ",[Route_ID_DAY3_1]      ,[Route_ID_DAY3_2]      ,[Route_ID_DAY4_1]      ,[Route_ID_DAY4_2]      " +
                            ",[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      " +
                            ",[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      ,[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]" +
                            ") values " +res);
					addExtra=false;
				}
			} while (addExtra);

			db.setTransactionSuccessful();
		}catch (SQLException e){
			Crashlytics.logException(e);
			Log.d("MyDatabase",e.toString());

			return success;
		} finally {
			db.endTransaction();
		}

		return true;

	}
}
