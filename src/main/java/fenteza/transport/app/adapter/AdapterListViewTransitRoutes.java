/*
 * Shows a list of alternative routes, one summary row per route. Each row shows a one-based index,
 * a "leaves" time, a departure-to-arrival range, duration and distance, and a horizontal strip
 * built from the route's segments. Rows are recycled through a ViewHolder in the view tag. The
 * strip is emptied and rebuilt on every bind, and the map button's tag is set to the current
 * position each time.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.Date;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterListViewTransitRoutes extends ArrayAdapter<Route> {

    private String TAG = this.getClass().getSimpleName();
    int resource;
    Context context;
    List<Route> items;
    String response;
    /**
     * Shared by every getView call and overwritten on each, so it refers only to the row being
     * bound.
     */
    ViewHolder holder;
    DatabaseManager db = null;
    MyUtils utils = new MyUtils();

    public AdapterListViewTransitRoutes(Context context, int layoutResourceId, List<Route> data) {
        super(context, layoutResourceId, data);
        this.resource = layoutResourceId;
        this.context = context;
        this.items = data;
        db = DatabaseManager.getInstance(context.getApplicationContext());

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        holder = null;
        // We build the layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null, true);

            // here we build the viewholder.
            holder = new ViewHolder();
            holder.route_row = (TextView) convertView.findViewById(R.id.route_row);
            holder.route_arrives_leaves_time = (TextView) convertView.findViewById(R.id.route_arrives_leaves_time);
            holder.show_route_on_map = (ImageView) convertView.findViewById(R.id.show_route_on_map);
            holder.rt_time = (TextView) convertView.findViewById(R.id.rt_time);
            holder.rt_distance = (TextView) convertView.findViewById(R.id.rt_distance);
            holder.rt_duration = (TextView) convertView.findViewById(R.id.rt_duration);
            holder.route_steps = (LinearLayout) convertView.findViewById(R.id.route_steps);
            // Attached once per created view, so the listener reads the position from the view's
            // tag rather than capturing it. The cast unboxes the Integer set as the tag in
            // getView.
            holder.show_route_on_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = (int) v.getTag();

                }
            });

            MyUtils.fillColorViewItem(holder.rt_time, this.context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_distance, this.context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_duration, this.context.getResources().getColor(R.color.project_color));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on both new and recycled views so a reused button reports the row it now shows.
        holder.show_route_on_map.setTag(position);

        // Item
        final Route item = getItem(position);
        // Position 0 is displayed as "1".
        holder.route_row.setText(String.valueOf(position+1));

        // The departure value is used as epoch milliseconds for Date. The "hh:mm a" pattern is
        // 12-hour with a marker, so 14:05 shows as "02:05 PM" after the leaves label.
        Date dt = new Date(item.getDeparture_time());
        holder.route_arrives_leaves_time.setText(convertView.getResources().getString(R.string.leaves) + " " + DateFormat.format("hh:mm a", dt).toString());

        // Same 12-hour hours without the marker, so a 14:05 to 15:30 route shows "02:05-03:30".
        String ft = DateFormat.format("hh:mm", new Date(item.getDeparture_time())).toString();
        String tt = DateFormat.format("hh:mm", new Date(item.getArrival_time())).toString();

        holder.rt_time.setText(ft+"-"+tt);
        holder.rt_duration.setText(item.getDurationText());
        holder.rt_distance.setText(item.getDistanceText());
        // Needed because a recycled row still holds the previous route's icons, and without it the
        // strips would pile up.
        holder.route_steps.removeAllViews();

        //show steps
        int i=0;
        for(Segment s : item.getSegments()){
            i++;
            // Only transit segments that have details get a vehicle icon and line label. A TRANSIT
            // segment without details falls to the last branch and shows its mode text.
            if(s.getTravel_mode().compareTo("TRANSIT")==0 && s.getTransitDetails() != null){

                TextView tv = new TextView(this.context);
                ImageView img = new ImageView(this.context);
                if(s.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("BUS") == 0)
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_bus9));
                else if(s.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TRAM") == 0)
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_tram_128));
                else if(s.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TROLLEYBUS") == 0)
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_trolley_bus_512));
                else if(s.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("SUBWAY") == 0)
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_metro));
                else if(s.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("HEAVY_RAIL") == 0)
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_train_2_512));
                else
                    img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.transparent));
                // Prefers the short line name and uses the full name when the short one is null.
                if(s.getTransitDetails().getTransitLine().getShort_name() != null)
                tv.setText(s.getTransitDetails().getTransitLine().getShort_name().toString());
                else
                    tv.setText(s.getTransitDetails().getTransitLine().getName().toString());

                // Tinted to the app colour so every strip icon matches.
                img.setColorFilter(this.context.getResources().getColor(R.color.project_color));
                holder.route_steps.addView(img);
                holder.route_steps.addView(tv);
            }
            else if (s.getTravel_mode().compareTo("WALKING") == 0) {
                ImageView img = new ImageView(this.context);
                img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
                img.setColorFilter(this.context.getResources().getColor(R.color.project_color));
                holder.route_steps.addView(img);
            } else{
                // Modes other than transit and walking show their raw mode string, with ", "
                // appended unless this is the last segment.
                TextView tv = new TextView(this.context);
                tv.setText(s.getTravel_mode());
                if(item.getSegments().size()!=i)
                    tv.setText(tv.getText()+", ");
                holder.route_steps.addView(tv);
            }
            //show arrow
            if(item.getSegments().size()!=i) {
                ImageView arrowImg = new ImageView(this.context);
                arrowImg.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_navigation_next_item));
                arrowImg.setColorFilter(this.context.getResources().getColor(R.color.project_color));
                holder.route_steps.addView(arrowImg);
            }

        }



        return convertView;
    }

    class ViewHolder {
        public TextView rt_time;
        public TextView route_row;
        public TextView route_arrives_leaves_time;
        public ImageView show_route_on_map;
        public TextView rt_distance;
        public TextView rt_duration;
        public LinearLayout route_steps;
    }

}
