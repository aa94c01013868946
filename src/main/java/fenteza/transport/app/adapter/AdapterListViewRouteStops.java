/*
 * Draws the stops of one route in order, one row each. Each row shows its 1-based position, the
 * stop name and a line icon that differs for the first stop, the last stop and the stops between.
 * When the stop has arriving routes, a text view with each route's line code is added to a
 * container that is emptied first. The container is hidden when there are none. Rows are built and
 * recycled as RelativeLayout wrappers around the inflated layout.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;

import utils.MyUtils;

public class AdapterListViewRouteStops extends ArrayAdapter<RouteStop>{
	Context context;
	/**
	 * Holds the list passed to the constructor; getView reads only its size, to detect the last
	 * stop.
	 */
	List<RouteStop> items2 = new ArrayList<RouteStop>();

	
	String response;

	private String TAG = getClass().getSimpleName();
	MyUtils utils = new MyUtils();
	int resource;
	public AdapterListViewRouteStops(Context context, int resource, List<RouteStop> items) {
		super(context, resource, items);
		this.resource = resource;
		items2 = items;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		RouteStop al = getItem(position);
		RelativeLayout alertView = null;
		
		if (convertView == null) {
			alertView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, alertView, true);
		}
		else alertView = (RelativeLayout) convertView;
		
		TextView rowInc   = (TextView)alertView.findViewById(R.id.row_inc);
		TextView rowName   = (TextView)alertView.findViewById(R.id.row_name);
		ImageView rowImg   = (ImageView)alertView.findViewById(R.id.row_img);
		LinearLayout arrivals_text_view_cont = (LinearLayout)alertView.findViewById(R.id.arrivals_container); 
		// The icon follows the stop's ROUTSTOP_ORDER, not the row position. In a list of 10 items,
		// order 1 gets the start icon, order 10 the end icon and orders 2 to 9 the middle icon.
		if(al.getROUTSTOP_ORDER() == 1) rowImg.setImageResource(R.drawable.ic_blue_line2_white);
		else if(al.getROUTSTOP_ORDER() == items2.size()) rowImg.setImageResource(R.drawable.ic_blue_line3_white);
		else rowImg.setImageResource(R.drawable.ic_blue_line_white);
		
		// The number shown is the row position plus one, so the first row reads 1 whatever the
		// stop's order value.
		rowInc.setText(String.valueOf(position+1));
		rowName.setText(al.getStop().getSTOP_DESCR());
		
		// Emptied before refilling because a recycled row still holds the previous stop's route
		// views.
		arrivals_text_view_cont.removeAllViews();
		

		// A null or empty arriving-routes list hides the container entirely.
		boolean arrivals = (al.getStop().getArrivingRoutes() != null && al.getStop().getArrivingRoutes().size()>0);
		if(arrivals)
		{

			
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			//Create the arriving routes views and add them in the container
			for(Routes rt :al.getStop().getArrivingRoutes())
			{
				// One inflated text view per arriving route, styled and labelled with its line
				// code, in the list's own order.
				TextView line  = (TextView) vi.inflate(R.layout.arriving_route_text_view, null);				
			    TextView TextTimeComponent = new TextView(vi.getContext());

			    line.setTextAppearance(vi.getContext(), R.style.ArrivingRouteTextView);
				
			    
			    line.setText(rt.getLINE_CODE());
			    
				arrivals_text_view_cont.addView(line);
			}
			arrivals_text_view_cont.setVisibility(View.VISIBLE);
		}
		else
		{
			arrivals_text_view_cont.setVisibility(View.GONE);
		}
		
		return alertView;
	}

}
