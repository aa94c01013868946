/*
 * Shows the user's favourite stops from the local database and keeps their bus arrival times
 * current. On each resume, onResume binds the views, then checkInternet either starts the load or
 * shows a retry card. The loadFavorites task reads the stops in the background, and loadDataToList
 * binds them to the list and sets up tap-to-open. The shared stops list is used by the task, the
 * adapter, the map action and the mArrivalTimesChecker runnable. That runnable sends one arrivals
 * request per stop every 30 seconds and reorders each stop's routes when the answer arrives. The
 * host ActivityHome's progress bar is started and stopped along the way.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentFavorites extends Fragment {
	/**
	 * Key for the section number that newInstance stores and onAttach reads back to tell the host
	 * activity which section attached.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ListView stopsListView;
	AdapterListViewStops adapter2;
	TextView noFavorites;
	View rootView;

	public Menu menu;
	RequestQueue queue;
	loadFavorites loaddb1;

	public FragmentFavorites() {
		Log.d(TAG, "FragmentNearBy()");
	}

	/**
	 * Use this rather than the bare constructor: onAttach calls getInt on getArguments(), which is
	 * null unless setArguments ran.
	 */
	public static FragmentFavorites newInstance(int sectionNumber) {
		FragmentFavorites fragment = new FragmentFavorites();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The cached host is used for its progressBar by setupFields, the load task and every
		// request callback; a host other than ActivityHome throws ClassCastException here.
		parent = (ActivityHome) getActivity();
		GoogleAnalyticsHelper.sendScreenName(
				((ApplicationController) getActivity().getApplication()).getAppTracker(),"View~FavoritesView");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only cancelled results trigger a reload: request code 1 reloads directly, and 2 goes
		// through the connectivity check first.
		if (resultCode == Activity.RESULT_CANCELED) {

			switch (requestCode) {
			case 1:
				initStart();
				Log.v(TAG, "onActivityResult");
				break;
			case 2:
				checkInternet();
				break;
			default:
				break;
			}
		}
	}

	public void checkInternet(){
				
		// When offline, the list is not loaded; a card with a button calls initStart when tapped.
		if(!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())){
			SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);		
			// 600000 ms is ten minutes, so the card effectively stays until swiped away or tapped.
			superCardToast.setDuration(600000);
			superCardToast.setSwipeToDismiss(true);
			superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
			superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
			superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {
				@Override
				public void onClick(View view, Parcelable token) {
					if (getActivity() != null) // the notice stays on when the user leaves the screen
						initStart();				
				}
			}));
			superCardToast.show();
		}else{				
			initStart();
		}	
		
	}
	public void initStart(){
	// Each call starts a new task and overwrites loaddb1, so onStop can cancel only the most
	// recent load.
	loaddb1 = (loadFavorites) new loadFavorites().execute();
	 
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The inflated view is kept because setupFields looks up the list and empty-state text on
		// it at every resume.
		rootView = inflater.inflate(R.layout.fragment_favorites, container,
				false);
		

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Must run before loadDataToList, which uses stopsListView and noFavorites; onResume calls it
	 * before checkInternet for that reason.
	 */
	public void setupFields() {
		parentAct = (ActivityHome) getActivity();

		stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
		noFavorites = (TextView) rootView.findViewById(R.id.textView);
		parent.progressBar.progressiveStop();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		getActivity().getMenuInflater()
				.inflate(R.menu.fragmentfavorites, menu);
		MyUtils.fillColorMenu(menu,getActivity().getResources().getColor(R.color.project_color));
		this.menu = menu;

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs in this order: onPreExecute opens the database and starts the progress bar on the UI
	 * thread, doInBackground replaces stops, then onPostExecute or onCancelled(String) closes the
	 * database, stops the bar and rebinds the list.
	 */
	private class loadFavorites extends AsyncTask<Object, String, String> {

		private MyDatabase db;
		Location location;

		protected void onPreExecute() {
			db = new MyDatabase(getActivity()
					.getApplicationContext());
			 parent.progressBar.progressiveStart();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Object... params) {

			// This check does not return, so the query still runs; after a cancel, AsyncTask
			// delivers the result to onCancelled(String) instead of onPostExecute.
			if (isCancelled()) {
				cancel(true);

			}
			Log.d(TAG, "doInBackground");
			if (db != null) {
				// Swaps in a new list object, so the adapter built afterwards and the arrival
				// checker both see this list.
				stops = db.getFavoritesStops();
			}

			return "Executed";
		}

		protected void onPostExecute(String result) {
			if (db != null) {
				db.close();
			}
			parent.progressBar.progressiveStop();
			loadDataToList();

		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * After a cancel, the list is rebuilt only while the fragment is attached, because
		 * loadDataToList calls getActivity().
		 */
		protected void onCancelled(String s) {
			if (db != null) {
				db.close();
			}

			if (getActivity() != null) // not when the user has left the screen
				loadDataToList();
			parent.progressBar.progressiveStop();

		}
	}

	public void setupActionBarText() {
		// A null list hides the empty-state text; only a loaded but empty list shows it.
		if (stops != null && stops.size() == 0) {
			noFavorites.setVisibility(View.VISIBLE);
		} else {
			noFavorites.setVisibility(View.GONE);
		}
	}
	
	public void loadDataToList(){
		// A fresh adapter is built over stops on each load; later in-place changes to the stops'
		// routes show after notifyDataSetChanged.
		adapter2 = new AdapterListViewStops(getActivity()
				.getApplicationContext(), R.layout.rowlist_favorite_stop, stops,
				null, null);
		stopsListView.setAdapter(adapter2);

		// With no favourites, no click listener is attached.
		if (!(stops.size() == 0)) {
			stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View view, int position, long id) {

					Log.d(TAG, "onItemClick");
					Stops st = (Stops) adapterView
							.getItemAtPosition(position);
					// The tapped stop's route and line lists are replaced with empty ones before
					// it is passed on, which also changes the object held in stops.
					st.setArrivingRoutes(new ArrayList<>());
					st.setLines(new ArrayList<>());
					Location location = new Location("");
					startActivity(new Intent(getActivity(),
							ActivityStop.class).putExtra(
							"Stop", st)
							.putExtra("curLat", location.getLatitude())
							.putExtra("curLon", location.getLongitude()));
					

				}
			});

		}
		setupActionBarText();
	}


	

	/**
	 * This list is replaced by every load and shared by the adapter, the arrival checker and the
	 * map action.
	 */
	private List<Stops> stops = new ArrayList<Stops>();
	MyUtils myUtils = new MyUtils();

	@Override
	public void onStop() {
		super.onStop();

		if (queue != null) {
			// Cancels outstanding arrival requests by their tag, then the pending load; a
			// cancelled load ends in onCancelled(String).
			queue.cancelAll("getArrivals");
		}
		if (loaddb1 != null) {
			loaddb1.cancel(true);
		}

		

		
	}


	@Override
	public void onPause() {
		super.onPause();
		// The checker reposts itself, so removing its callbacks here is what stops the 30-second
		// cycle while paused.
		mHandler.removeCallbacks(mArrivalTimesChecker);

	}

	@Override
	public void onResume() {
		super.onResume();

		// When all three are set, the first run fetches at once and schedules the next one.
		if (mArrivalTimesChecker != null && queue != null && stops != null) {

			mArrivalTimesChecker.run();
		}
		
		setupFields();
		checkInternet();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		((ActivityHome) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/**
	 * Field initializers run before the constructor body, so TAG is already set when the
	 * constructor logs.
	 */
	private String TAG = this.getClass().getSimpleName();

	int requestCount = 0;

	MyUtils utils_2 = new MyUtils();

	Handler mHandler = new Handler();
	/**
	 * Each run sends one request per stop in stops, then schedules itself again 30000 ms later.
	 */
	Runnable mArrivalTimesChecker = new Runnable() {

		@Override
		public void run() {
			for (Stops st : stops) {
				getArrivngRoutes(st);
			}
			mHandler.postDelayed(mArrivalTimesChecker, 30000);
		}
	};

	public ActivityHome parent;
	ActivityHome parentAct = (ActivityHome) getActivity();

	public void actionItemCliked(MenuItem item) {
		Log.d(TAG, "actionItemCliked");
		if (item.getItemId() == R.id.map_view) {

			// The stops are copied into an ArrayList so they can travel as a single intent extra.
			ArrayList<Stops> stopsss = new ArrayList<Stops>();
			for (Stops s : stops) {
				stopsss.add(s);
			}
			startActivity(new Intent(getActivity(), ActStopsMap.class)
					.putExtra("Stops", stopsss));

		}
	}

	/**
	 * Clears each arriving route's arrivals before sending, so routes show none until the answer
	 * comes back. A failed request leaves them empty.
	 */
	public void getArrivngRoutes(final Stops s) {
		requestCount += 1;

		String url = ApplicationController.WebServer + "/el/api/getStopArrivals/"
				+ s.getSTOP_ID() + "/?a=1";

		Log.d(TAG, url);

		parent.progressBar.progressiveStart();
		Log.d(TAG, "start");

		for (Routes r : s.getArrivingRoutes()) {
			r.setRoute_Arrivals(new ArrayList<Arrivals>());
		}

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {

						String json = res;
						try {
							JSONArray array = new JSONArray(json);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

								// Each element goes to the first route whose id equals its
								// route_code, and unmatched elements are dropped. For example,
								// {route_code 5, veh_code 12, btime2 3} adds Arrivals(12, 3) to
								// route 5.
								int route_code = obj.getInt("route_code");
								for (Routes r : s.getArrivingRoutes()) {
									if (r.getROUTE_ID() == route_code) {
										r.getRoute_Arrivals().add(
												new Arrivals(obj
														.getInt("veh_code"),
														obj.getInt("btime2")));

										break;
									}

								}

							}

							// After sorting, routes with arrivals go first in reverse sorted
							// order, then routes without arrivals in sorted order. For example,
							// sorted [A(has), B(none), C(has)] becomes [C, A, B].
							Collections.sort(s.getArrivingRoutes());
							List<Routes> routesNotArriving = new ArrayList<Routes>();
							List<Routes> routesArriving = new ArrayList<Routes>();

							for (Routes r : s.getArrivingRoutes()) {
								if (r.getRoute_Arrivals().size() < 1) {
									routesNotArriving.add(r);
								} else {
									routesArriving.add(r);
								}

							}

							// The stop gets a new list object, filled from the two partitions
							// below.
							s.setArrivingRoutes(new ArrayList<Routes>());

							for (int v = routesArriving.size() - 1; v >= 0; v--) {

								s.getArrivingRoutes().add(routesArriving.get(v));
							}

							for (int v = 0; v < routesNotArriving.size(); v++) {
								s.getArrivingRoutes().add(
										routesNotArriving.get(v));
							}

							adapter2.notifyDataSetChanged();

							parent.progressBar.progressiveStart();

							parent.progressBar.progressiveStop();
							Log.d("My App", json.toString());

						} catch (Throwable e) {
							Log.e("My App", "Could not parse malformed JSON: \""
									+ json + "\"");
							parent.progressBar.progressiveStart();

							parent.progressBar.progressiveStop();
							adapter2.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "That didn't work!" + error.toString());
						parent.progressBar.progressiveStart();

						parent.progressBar.progressiveStop();
						adapter2.notifyDataSetChanged();
					}
				});
		// This tag is the one onStop's cancelAll matches.
		req.setTag("getArrivals");
		volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);

	}

}
