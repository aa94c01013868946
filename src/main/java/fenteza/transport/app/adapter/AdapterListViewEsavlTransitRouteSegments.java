/*
 * Binds each directions segment to a list row, choosing an icon and strip colour from the
 * segment's connection type. It then fills a summary line that shows either times or distances,
 * depending on the flag fixed in the constructor. getView inflates the row layout and caches its
 * views in a ViewHolder stored as the row's tag. Recycled rows reuse that holder, and every
 * per-item field is rewritten on each bind so no value leaks from the previous item.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.directions.route.Route;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

/**
 * Array-backed adapter whose rows are inflated from the layout id given to the constructor; items
 * are read through getItem, so the list handed to super is the data source.
 */
public class AdapterListViewEsavlTransitRouteSegments extends  ArrayAdapter<EsavlDirectionsResponseSegment>{
	Context				context;
	List<EsavlDirectionsResponseSegment>	items;
	Route route;
	String				response;
	boolean isTimeBased;
	/**
	 * Cleared and reassigned on every getView call, so it only points at the holder of the row
	 * currently being bound.
	 */
	ViewHolder			holder;
	private String	TAG					= getClass().getSimpleName();
	DatabaseManager	db					= null;
	MyUtils			utils_2				= new MyUtils();

	/**
	 * Layout id inflated for each new row; it must contain every id looked up in getView.
	 */
	int resource;

	/**
	 * isTimeBased chooses, for the adapter's whole life, between the minutes summary and the
	 * kilometres summary.
	 */
	public AdapterListViewEsavlTransitRouteSegments(Context cx, int resource, List<EsavlDirectionsResponseSegment> routeSegments,  boolean isTimeBased) {
		super(cx, resource, routeSegments);
		this.resource = resource;

			this.context = cx;
			this.items = routeSegments;
			this.isTimeBased = isTimeBased;
			db = DatabaseManager.getInstance(cx.getApplicationContext());
	
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per row rather than
	 * once per bind.
	 */
	class ViewHolder {
		public TextView start_time;
		public ImageView transit_type_img;
		public TextView html_instructions;
		public TextView rt_duration;
		public TextView rt_distance;
		public TextView stops_numner;
		public TextView line;
		public LinearLayout transit_details_container;
		public LinearLayout imgline_container;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertView_ = convertView;
		holder = null;
		if (convertView_ == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root the attach flag has no effect, so the inflated layout's own root is
			// returned.
			convertView_ = inflater.inflate(resource, null, true);
	
			holder = new ViewHolder();
			holder.start_time = (TextView) convertView_.findViewById(R.id.start_time);
			holder.transit_type_img = (ImageView) convertView_.findViewById(R.id.transit_type_img);
			holder.html_instructions = (TextView) convertView_.findViewById(R.id.html_instructions);
			holder.rt_duration = (TextView) convertView_.findViewById(R.id.rt_duration);
			holder.rt_distance = (TextView) convertView_.findViewById(R.id.rt_distance);
			holder.stops_numner = (TextView) convertView_.findViewById(R.id.stops_numner);
			holder.line = (TextView) convertView_.findViewById(R.id.line);
			holder.transit_details_container = (LinearLayout) convertView_.findViewById(R.id.transit_details_container);
			holder.imgline_container = (LinearLayout) convertView_.findViewById(R.id.imgline_container);
			
			// Storing the holder as the tag is what lets the else branch below recover the cached
			// views from a recycled row.
			convertView_.setTag(holder);

			// Colouring is applied only when a row is first inflated because it is the same for
			// every item; recycled rows keep it.
			MyUtils.fillColorViewItem(holder.start_time, context.getResources().getColor(R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_duration, context.getResources().getColor(R.color.project_color));
			MyUtils.fillColorViewItem(holder.rt_distance, context.getResources().getColor(R.color.project_color));
		}
		else
		{
			// A recycled row must have been inflated by this adapter, or the tag cast fails.
			holder = (ViewHolder) convertView_.getTag();
		}
		EsavlDirectionsResponseSegment item = getItem(position); 
		// Type 1 gets the bus icon on a blue strip and type 2 the walking icon on a green strip.
		// Any other value clears both, so a recycled row never keeps the previous item's icon.
		if(item.getConn_type() == 1)
		{
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_bus9 ) );
			holder.imgline_container.setBackgroundColor(Color.parseColor("#529BF6"));
		}
		else if(item.getConn_type() == 2)
		{
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable( R.drawable.ic_1413901007_walking_256 ) );
			holder.imgline_container.setBackgroundColor(Color.parseColor("#94C947"));
		}
		else 
		{
			holder.transit_type_img.setImageDrawable(context.getResources().getDrawable( R.drawable.transparent ) );
			holder.imgline_container.setBackgroundColor(Color.TRANSPARENT);
		}
		// Only one of the two summary views is shown. Neither is made visible again, which is
		// consistent only because isTimeBased never changes after construction.
		if(isTimeBased)
		{
			holder.rt_distance.setVisibility(View.GONE);
			// Both values are divided by 60 before the minute mark is added, so a distance of 600
			// and a running sum of 1800 appear as 10 and 30.
			holder.rt_duration.setText(context.getResources().getString(R.string.timebasedstr1)+" "+ String.valueOf(item.getDistance()/60) +"', "+ context.getResources().getString(R.string.timebasedstr2)+" "+String.valueOf(item.getSumdistance()/60)+"'.");
			if(item.getConn_type()==1)
			{
				// Only bus segments (type 1) get a second line with the wait, also divided by 60,
				// so a wait of 120 shows as 2.
				holder.rt_duration.setText(holder.rt_duration.getText() + "\n"+ context.getResources().getString(R.string.ektimomenos)+" "+ String.valueOf(item.getWait()/60)+ "'.");
				
			}
		}
		else
		{
			// Both values are divided by 1000 and labelled with the kmmeters string, so 3000 and
			// 12000 appear as 3 and 12.
			holder.rt_duration.setVisibility(View.GONE);
			holder.rt_distance.setText(context.getResources().getString(R.string.distancebasedstr1)+" "+ String.valueOf(item.getDistance()/1000) +" "+ context.getResources().getString(R.string.kmmeters)+", "+ context.getResources().getString(R.string.distancebasedstr2)+" "+String.valueOf(item.getSumdistance()/1000) +" "+ context.getResources().getString(R.string.kmmeters) +".");
		}

		holder.html_instructions.setText(item.getStepguide());
		return convertView_;
	}

}
