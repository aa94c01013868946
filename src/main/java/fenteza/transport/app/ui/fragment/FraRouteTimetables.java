/*
 * Shows a line's timetables in two lists, one per direction, read from the local database in two
 * background steps. The first task loads the schedule categories, and the lines when
 * ApplicationController.TimetablesMustIncludeLineSelectionAsChania is set, and fills the spinners.
 * Choosing a category or a line starts the second task, which loads direction 1 into list_scheds1
 * and direction 2 into list_scheds2 and binds them. Loading starts once: when the view is created
 * while the pager shows page 0, or when a visibility hint arrives after the view exists. After
 * binding, each list scrolls to the first departure after the current time and flags it.
 */
package fenteza.transport.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

/**
 * Must be hosted by ActivityRouteDetail, whose pager and line fields it reads, and created through
 * newInstance so the masterline argument exists.
 */
public class FraRouteTimetables extends Fragment {
	
	private static final String ARG_SECTION_NUMBER = "section_number"; 
	private String TAG = getClass().getSimpleName();
	private Spinner spinner_cats, linesSpinner;
	private ListView list_fromScheds, list_toScheds;
	private LinearLayout fromSchedContainer, toSchedContainer;
	View rootView;
	/**
	 * list_scheds1 holds direction 1 (shown in list_fromScheds) and list_scheds2 holds direction 2
	 * (shown in list_toScheds); both are null while a load runs.
	 */
	private List<Schedules> list_scheds1, list_scheds2;
	private List<SchedulesCats> list_schedcats = new ArrayList<SchedulesCats>();
	/**
	 * Starts empty in onCreateView and is replaced by the database's lines only when the
	 * line-selection flag is set.
	 */
	private List<Lines> lines;
	
	// Show array at spinner of schedules categories
	private AdapterSpinnerShcedulesCats adapterScheds;
	private AdapterSpinnerLines linesAdapter;
	MasterLine masterline;
	/**
	 * Category and line picked in the spinners; db_load_scheds1 reads both at run time.
	 */
	SchedulesCats schedulesCats;
	Lines line;
	public Menu menu;
	ActivityRouteDetail parent;
	 @InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
	 @InjectView(R.id.swipe_refresh_layout2) SwipeRefreshLayout mSwipeRefreshLayout2;

	// lazy load implementation
	private boolean isViewShown = false;
	private boolean alreadyLoaded = false;
	
	/**
	 * The masterline goes into the same Bundle after setArguments, so onCreate still finds it
	 * through getArguments.
	 */
	public static FraRouteTimetables newInstance(int sectionNumber, MasterLine ml) {
		FraRouteTimetables fragment = new FraRouteTimetables();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		args.putParcelable("masterline", ml);
		
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d(TAG, "onCreate");
	    // The cast fails unless the host activity is an ActivityRouteDetail.
	    parent = (ActivityRouteDetail)getActivity();
	    masterline = getArguments().getParcelable("masterline");
	    
        // Sends the screen name through the application's analytics tracker on every fragment
        // creation.
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~Timetables");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	    Log.d(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_route_timetables, container, false);
		 // Injection must come before setupFields, which attaches listeners to the two injected
		 // refresh layouts.
		 ButterKnife.inject(this, rootView);
		
		setupFields();
		
		if (savedInstanceState == null) {
			Log.d(TAG, "savedInstanceState is null"); 
			
		}
		
        Log.d(TAG, "onCreateView");
		// Reset before any load, so bindSchedules has a list for the lines adapter even when the
		// line-selection flag is off.
		lines = new ArrayList<Lines>();
		// Loads here only for the first pager page when no earlier hint saw a view; other pages
		// wait for setUserVisibleHint.
		if (!isViewShown && parent.pager.getCurrentItem() == 0) {
			fetchData();
			alreadyLoaded = true; 
		}
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint");
		// Any hint, visible or not, triggers the one-time load once the view exists; before
		// onCreateView the view is null, so only the flag resets.
		if (getView() != null) {
			isViewShown = true;
			if (!alreadyLoaded) {
				fetchData();
				alreadyLoaded = true;
			}
		} else {
			isViewShown = false; 
		}
		
	}
	
	
	public void fetchData()  {
	  // The task ignores its string argument.
	  new db_load_schedcats().execute("");
	}
	 
	public void setupFields(){
       
       list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
       list_fromScheds = (ListView) rootView.findViewById(R.id.list_fromScheds);
       spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats); // spinner of schedcats
       fromSchedContainer = (LinearLayout) rootView.findViewById(R.id.fromSchedContainer);
       toSchedContainer = (LinearLayout) rootView.findViewById(R.id.toSchedContainer);
       linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
     if(!ApplicationController.TimetablesMustIncludeLineSelectionAsChania)  {
    	 linesSpinner.setVisibility(View.GONE);
     }
       
       // set listeners at spinners
       spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
            public void onItemSelected(AdapterView< ? > adapterView, View view, int position, long id) {
               // The item comes from the category adapter. A non-null category reloads both
               // directions, including on the spinner's first automatic selection after
               // bindSchedules sets its adapter.
               schedulesCats =  (SchedulesCats) adapterView.getAdapter().getItem(position);
              if (schedulesCats != null)  {
              new db_load_scheds1().execute(""); 
               
              } 
           }

          @Override
           public void onNothingSelected(AdapterView<?> adapter) {
                   }        
      });
       
       mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               // Nothing to reload; just stop the refresh indicator.
        	   mSwipeRefreshLayout.post(new Runnable() {  
                    @Override 
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            
           }
       });
       
       
       // The second list's pull-to-refresh behaves the same way and only clears its own indicator.
       mSwipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
        	   mSwipeRefreshLayout2.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout2.setRefreshing(false);
                    }
                });
            
           }
       });
       
       linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
            public void onItemSelected(AdapterView< ? > adapterView, View view, int position, long id) {
               // The line is stored even before a category exists; the reload waits until a
               // category has been chosen and then uses this line.
               line =  linesAdapter.getItem(position);
              if (schedulesCats != null)  {
              new db_load_scheds1().execute(""); 
               
              } 
           }

          @Override
           public void onNothingSelected(AdapterView<?> adapter) {
                   }        
      });
       
       
	}
	
	/**
	 * Runs after db_load_schedcats. An empty category list shows a toast and returns before the
	 * lines spinner is bound. If the fragment is not visible, the category spinner keeps its old
	 * adapter but the lines adapter is still replaced.
	 */
	private void bindSchedules() {
		if(list_schedcats != null && isVisible() && spinner_cats !=null){
	           if (list_schedcats.size() == 0) {
	               Toast.makeText(getActivity(), R.string.no_timetables, Toast.LENGTH_SHORT).show();
	               return;
	           }
	           else {
	              adapterScheds = new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(), R.layout.row_scheds, list_schedcats);
	               
	               spinner_cats.setAdapter(adapterScheds);
	              
	           }
	           
	       } 
		
		       linesAdapter = new AdapterSpinnerLines(parent, R.layout.row_scheds, lines);
		       linesSpinner.setAdapter(linesAdapter);
	}
	
	
	/**
	 * A direction's container shows only when its list loaded, the masterline exists and the
	 * fragment is visible. For example, a null list_scheds2 hides toSchedContainer while direction
	 * 1 still shows.
	 */
	private void bindTimetables() {
		

		  // bind up timetables 
		if(list_scheds1 != null && masterline != null && isVisible()) {	
    	  
		  AdapterScheds scheds = new AdapterScheds(getActivity(), R.layout.row_scheds, list_scheds1, masterline,parent.line);
    	  
    	  list_fromScheds.setAdapter(scheds);
    	  fromSchedContainer.setVisibility(View.VISIBLE);
    	  
    	  scrollToNextTimeOfDay(list_scheds1, list_fromScheds);
      }  else {
    	  	fromSchedContainer.setVisibility(View.GONE);
      }
        
        
       if(list_scheds2 != null && masterline != null && isVisible()) {
    	   
    	   AdapterScheds scheds2 = new AdapterScheds(getActivity(), R.layout.row_scheds, list_scheds2, masterline,parent.line);
    	   list_toScheds.setAdapter(scheds2);
    	   toSchedContainer.setVisibility(View.VISIBLE);
    	   
    	   scrollToNextTimeOfDay(list_scheds2, list_toScheds);
       } else {
    	   	toSchedContainer.setVisibility(View.GONE);
       }
        
	    
	}
	
	
	/**
	 * Picks the entry whose sde_start1 (hour:minute) falls soonest after now on today's date,
	 * flags it as next and scrolls it to the top. For example, at 10:20 with starts 09:50, 10:35
	 * and 11:05, the differences are negative, +15 min and +45 min, so index 1 wins.
	 */
	public void scrollToNextTimeOfDay(List<Schedules> items,ListView listView) {
		if (items.size() != 0) {
			Date now = new Date();
			// cal is also built from the current time, so only its hour and minute are replaced
			// while the date and seconds stay today's.
			Date cal = new Date();
			long minDiffence = 999999999; //put large number
			int hour = 0;
			int min = 0;
			long diff = 0;
			int minIndex = 0;
			
			for (int i =0; i < items.size(); i++) {
				Schedules item = items.get(i);
				// Only the first two colon-separated parts are read; a start with no colon or a
				// non-numeric part throws and ends the scan.
				hour = Integer.parseInt(item.getSde_start1().split(":")[0]);
				cal.setHours(hour);
				min = Integer.parseInt(item.getSde_start1().split(":")[1]);
				cal.setMinutes(min);
				diff = cal.getTime() - now.getTime();
				// Times already past give a negative diff and are skipped; a later entry replaces
				// the choice only if it is strictly closer.
				if (diff > 0 && diff < minDiffence) {
					minDiffence = diff;
					minIndex = i;
				}
			}

			// When no start lies ahead, minIndex stays 0, so the first entry is flagged and
			// selected.
			if (minDiffence >=0) {
				items.get(minIndex).setIsNext(true);
				listView.setSelectionFromTop(minIndex,0);
			
		 }
		}
       
	}
	
	public void somethingWentWrong(){
        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
    }
	/**
     * Background task that loads both directions' schedules from the local database.
     * */
	private class db_load_scheds1 extends AsyncTask<String, Void, String> {
		 /**
		  * Obtained on the UI thread in onPreExecute and closed in onPostExecute after both
		  * queries.
		  */
		 DatabaseManager db;
		
		
		@Override
		protected void onPreExecute() {
			db = DatabaseManager.getInstance(getActivity().getApplicationContext());
			// Clearing both lists first means a direction whose query returns null ends with its
			// container hidden.
			list_scheds1 = null;
			list_scheds2 = null;
		    list_fromScheds.setVisibility(View.VISIBLE);
	        list_toScheds.setVisibility(View.VISIBLE);
	        
	        mSwipeRefreshLayout.post(new Runnable() {
	            @Override
	            public void run() {
	                mSwipeRefreshLayout.setRefreshing(true);
	            }
	        });
	        
	        mSwipeRefreshLayout2.post(new Runnable() {
	            @Override
	            public void run() {
	                mSwipeRefreshLayout2.setRefreshing(true);
	            }
	        });
		}
		
		
        protected String doInBackground(String... args) {
        	  // Reads schedulesCats, masterline and line from the fragment when it runs; the third
        	  // argument selects direction 1 or 2.
        	  list_scheds1 = db.getSchedulesIcludeLine(schedulesCats.getSdc_code(), masterline.getID(), 1,line);
              list_scheds2 = db.getSchedulesIcludeLine(schedulesCats.getSdc_code(), masterline.getID(), 2,line);
          
            return "Executed";
        }
        
        @Override
        protected void onPostExecute(String result) {
       
        	// The handle is closed before binding, since bindTimetables uses only the loaded
        	// lists.
        	if (db != null){
        		db.close();
        	}
        	   bindTimetables();
        	   	if(mSwipeRefreshLayout != null)
        	   mSwipeRefreshLayout.setRefreshing(false);
    	       if(mSwipeRefreshLayout2 != null)
    	        mSwipeRefreshLayout2.setRefreshing(false);
        }
        
	}

	/**
	 * Background task that reads the masterline's schedule categories and, under the
	 * line-selection flag, its lines, then binds the spinners.
	 */
	private class db_load_schedcats extends AsyncTask<String, Void, String> {
         DatabaseManager db;
        
		@Override
		protected void onPreExecute() {
			db = DatabaseManager.getInstance(getActivity().getApplicationContext());
			mSwipeRefreshLayout.post(new Runnable() {
			    @Override
			    public void run() {
			        mSwipeRefreshLayout.setRefreshing(true);
			    }
			});
			
			mSwipeRefreshLayout2.post(new Runnable() {
			    @Override
			    public void run() {
			        mSwipeRefreshLayout2.setRefreshing(true);
			    }
			});
		}
		
		
        protected String doInBackground(String... args) {
            // Without a masterline the categories keep their previous value, which starts as an
            // empty list.
            if(masterline != null) {
                  list_schedcats = db.getSchedulesCats(masterline.getID());
                 
            }	
            if(ApplicationController.TimetablesMustIncludeLineSelectionAsChania)  {
              // Runs only under the flag; otherwise lines keeps the empty list from onCreateView.
              lines = db.getLines(masterline);
            }
            return "Executed";
        }
        
        @Override
        protected void onPostExecute(String result) {
        	if (db != null){
        		db.close();
        	}
        	   if(mSwipeRefreshLayout != null)
        	     mSwipeRefreshLayout.setRefreshing(false);
    	       if(mSwipeRefreshLayout2 != null)
    	         mSwipeRefreshLayout2.setRefreshing(false);
    	       // Binding last means the category spinner's selection starts db_load_scheds1 only
    	       // after this task has closed its database handle.
    	       bindSchedules();
        }
	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any Crouton messages still queued or showing, so none outlive the view.
		Crouton.cancelAllCroutons();
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu); 
		// Inflates the fragmentroute menu into the prepared menu, tints its items with
		// project_color and keeps the menu in the public field.
		getActivity().getMenuInflater().inflate(R.menu.fragmentroute, menu);
		MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
		this.menu = menu;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// map_view is matched but does nothing here, and every item goes on to the superclass.
		case R.id.map_view:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	


}
