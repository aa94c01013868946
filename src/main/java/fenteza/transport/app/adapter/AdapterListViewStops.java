/*
 * Binds stops to list rows that show the stop name, its distance and street, and one chip per
 * arriving route with that route's first arrival time. It can also show the terminals of the
 * arriving routes. Rows use a ViewHolder; the favourite and map buttons get their click listeners
 * once, at inflation. On every bind, each button's tag is reset to the current position, so a
 * recycled row's listeners act on the item it now shows. The map button starts the stop map
 * activity, and the favourite button writes to the database obtained in the constructor.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActStopsMap;

import utils.MyUtils;

public class AdapterListViewStops extends ArrayAdapter<Stops>{
	Context context;
	List<Stops> items;
	SearchResults searchResults;


	String response;
	ViewHolder holder;
	private String	TAG					= getClass().getSimpleName();
	DatabaseManager db = null;
	MyUtils utils = new MyUtils();

	int resource;
	/**
	 * Current location used to centre the map; it may be null, in which case the map click
	 * substitutes an empty Location.
	 */
	Location location;
	
	/**
	 * searchResults may be null; it only supplies an optional title for the map screen.
	 */
	public AdapterListViewStops(Context context, int resource, List<Stops> items,Location cur, SearchResults searchResults) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.items = items;
		db = DatabaseManager.getInstance(context.getApplicationContext());
		location = cur;
		this.searchResults = searchResults;
	}
	
	class ViewHolder {
		public TextView rowDist;
		public TextView rowName;
		public TextView stop_terminals;
		public TextView stop_terminals_label;
		public ImageButton add_fav;
		public ImageButton show_on_map;
		public LinearLayout arrivals_text_view_cont;
		public RelativeLayout  relativeLayout;
		
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, null,true);
	
			holder = new ViewHolder();
			holder.add_fav = (ImageButton) convertView.findViewById(R.id.add_fav);
			
			holder.arrivals_text_view_cont = (LinearLayout) convertView.findViewById(R.id.arrivals_container); 
			
			holder.rowDist = (TextView) convertView.findViewById(R.id.row_distance);
			holder.rowName = (TextView) convertView.findViewById(R.id.row_name);
			holder.show_on_map = (ImageButton) convertView.findViewById(R.id.show_loc);
			holder.stop_terminals = (TextView) convertView.findViewById(R.id.stop_terminals);
			holder.stop_terminals_label = (TextView) convertView.findViewById(R.id.stop_terminals_label);
			
			// Overwritten on every bind below; the listeners read the position from this tag when
			// clicked.
			holder.show_on_map .setTag(position);
			
			holder.add_fav.setTag(position);
			holder.add_fav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/**
					 * Click on Fave
					 */
					int getPosition = (Integer) v.getTag(); 
					//If card not already selected set it favorite on database
					Log.d(TAG,"selected"+v.isSelected());
					// The button's selected state decides the action: selected removes the stop's
					// favourite row, unselected inserts it. The item's flag is set to that same
					// state first. The database is closed after either call.
					items.get(getPosition).setFavorite(v.isSelected());
					if(v.isSelected()){
						db.deleteFavorite(1, items.get(getPosition).getSTOP_ID());
						db.close();
					}
					else{
						db.insertFavorite(1, items.get(getPosition).getSTOP_ID());
						db.close();
					}
				}
			});
			
			holder.show_on_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int getPosition = (Integer) v.getTag();
					
					ArrayList<Stops> stps = new ArrayList<Stops>();
					// Empties the item's lines and arriving routes before it is packed into the
					// intent. This also changes the item held in the adapter's list, so its
					// arrival chips disappear the next time the row is bound.
					items.get(getPosition).setLines(new ArrayList<Lines>());
					items.get(getPosition).setArrivingRoutes(new ArrayList<Routes>());
					
					
					stps.add(items.get(getPosition));				
					// A new Location has latitude and longitude of 0, so with no known position
					// the map receives 0,0.
					if(location == null)	location = new Location("");


					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context rather than from an activity.
					Intent inte = new Intent(v.getContext().getApplicationContext(), ActStopsMap.class).putExtra("Stops", stps).putExtra("curLat", location.getLatitude()).putExtra("curLon", location.getLongitude()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if(searchResults != null)
					{
						inte.putExtra("Title", searchResults.getKeyword());
					}
										
					v.getContext().getApplicationContext().startActivity(inte);	
				}
			});
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.add_fav .setTag(position);
		holder.show_on_map .setTag(position);
		// All three maps are keyed by route id, so duplicate routes for the same id merge into one
		// chip.
		HashMap<Integer, List<Arrivals>> arrivingRoutesHash = new HashMap<Integer, List<Arrivals>>(); 
		HashMap<Integer, String> arrivingRoutesNamesHash = new HashMap<Integer, String>();
		HashMap<Integer, String> arrivingRoutesDescHash = new HashMap<Integer, String>();
		
		holder.arrivals_text_view_cont.removeAllViews();
		boolean arrivals = true;

		// The arriving-routes list must be non-null here, because size() is called on it without a
		// check.
		List<Routes> routes = getItem(position).getArrivingRoutes();
					

		arrivals = (routes.size()>0);


		if(arrivals)
		{

			
			for(Routes rt :routes)
			{
				/*
				 * For each arriving route check if this route is already listed and 
				 * if it's already listed then update its corresponding arrivals list.
				 * Otherwize add this route to the list of the arriving routes
				 * 
				 */
					arrivingRoutesNamesHash.put(rt.getROUTE_ID(), rt.getLINE_CODE());
					arrivingRoutesDescHash.put(rt.getROUTE_ID(), rt.getROUTE_DESCR() == null?"":rt.getROUTE_DESCR());
					
					// Arrivals are grouped per route id. A route with no arrivals never gets an
					// entry in this map, so it produces no chip even though its name was recorded.
					for(Arrivals arr : rt.getRoute_Arrivals())
					{
						List<Arrivals> list = arrivingRoutesHash.get(rt.getROUTE_ID());
	
						if(list == null)
						{
							list = new ArrayList<Arrivals>();
						}
						list.add(arr);
						arrivingRoutesHash.put(rt.getROUTE_ID(), 
											   list);
					}

			}
			

			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			//Create the arriving routes view and add them in the corresponding holder view object
			//Create also a new minor view object to insert the values of the arriving routes key-value pairs
			boolean hasArrivals = false;
			// HashMap iteration order is unspecified, so the chips need not appear in the order of
			// the routes list.
			for(Integer key: arrivingRoutesHash.keySet())
			{
				
				TextView line  = (TextView) vi.inflate(R.layout.arriving_route_text_view, null);				
			    TextView TextTimeComponent = new TextView(convertView.getContext());
	
			    line.setTextAppearance(convertView.getContext(), R.style.ArrivingRouteTextView);

			    try 
			    {
				    line.setText(arrivingRoutesNamesHash.get(key));
			    } catch (Exception e) {
				}
			    //Add only the first arrival time of the route to the minor view object TextTimeComponent
                String txt= "";
			    
			    // The loop breaks after the first element, so only the first arrival of each route
			    // is shown, as its BTime2 followed by a minute mark.
			    for(Arrivals arr: arrivingRoutesHash.get(key))
			    {
			    	hasArrivals = true;
			    	txt +=  arr.getBTime2()+ "'";
			    	break;
			    }
			    TextTimeComponent.setTextAppearance(convertView.getContext(), R.style.ArrivingRouteTimeTextView);
			    TextTimeComponent.setText(txt);
			    TextTimeComponent.setPadding(10,0,5,0);
				LinearLayout  lin = new LinearLayout(convertView.getContext());
				lin.addView(line);
				lin.addView(TextTimeComponent);
				lin.setBackgroundColor(convertView.getResources().getColor(R.color.yellow_back));
				lin.setOrientation(LinearLayout.HORIZONTAL);
				
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			    
			    params.setMargins(0,0,25,0);
				lin.setLayoutParams(params);
				
				holder.arrivals_text_view_cont.addView(lin);
			}
			// If routes exist but none has an arrival, the container becomes INVISIBLE and keeps
			// its space. GONE below applies only when there are no routes at all.
			if(!hasArrivals)
			{
				holder.arrivals_text_view_cont.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.arrivals_text_view_cont.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.arrivals_text_view_cont.setVisibility(View.GONE);
		}
		Location temp = new Location("temp");
		temp.setLatitude(getItem(position).getSTOP_LAT());
		temp.setLongitude(getItem(position).getSTOP_LNG());
		

		// The favourite button is hidden for every row, whatever the item.
		holder.add_fav.setVisibility(View.GONE);

		
		holder.rowName.setText(getItem(position).getSTOP_DESCR());
		
		if(holder.rowDist != null)
		{
			// The value from utils.round(distance, 2) is shown in km only when it exceeds 0.0001,
			// so a stop with distance 0 shows just its street. A street that is null or the
			// literal text "null" counts as absent.
			double distance = utils.round(getItem(position).getDistance(),2);
			if(distance>0.0001)
			{
				
				if(getItem(position).getSTOP_STREET()== null || getItem(position).getSTOP_STREET().compareTo("null")==0)
				{
					holder.rowDist.setText(String.valueOf(distance) + " km.");
				}
				else holder.rowDist.setText(String.valueOf(distance) + " km. "+getItem(position).getSTOP_STREET());
			}
			else
			{

					if(getItem(position).getSTOP_STREET()== null || getItem(position).getSTOP_STREET().compareTo("null")==0)
					{
						holder.rowDist.setText("");
					}
					else holder.rowDist.setText(getItem(position).getSTOP_STREET());
			}
		}
		// The terminals text is set here and again in the block below. The label's visibility
		// follows the terminals view, and INVISIBLE keeps both rows' space when no terminals
		// exist.
		if(holder.stop_terminals != null && getItem(position).getArriving_routes_terminals() != null)
		{
			holder.stop_terminals.setText(getItem(position).getArriving_routes_terminals());
		}

		String arriving_routes_terminals = getItem(position).getArriving_routes_terminals();
		if(holder.stop_terminals != null)
		{
			if(arriving_routes_terminals != null)
			{
				holder.stop_terminals.setText(arriving_routes_terminals);
				holder.stop_terminals.setVisibility(View.VISIBLE);
				holder.stop_terminals_label.setVisibility(View.VISIBLE);
				// Lets long terminal text scroll inside the view instead of growing the row.
				holder.stop_terminals.setMovementMethod(new ScrollingMovementMethod());
	
			}
			else
			{
	
				holder.stop_terminals.setVisibility(View.INVISIBLE);
				holder.stop_terminals_label.setVisibility(View.INVISIBLE);
	
	
			}
		}
		
		
		return convertView;
	}




}
