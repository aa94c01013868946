/*
 * Turns the segments of one transit route into list rows: each row shows an icon for the travel
 * mode, a time, the segment's duration and distance, and instruction text. getView reuses row
 * views through a ViewHolder kept in the view's tag and rewrites every field it uses on each bind.
 * The Route given to the constructor supplies the times for the first and last rows. Transit rows
 * get departure stop, line, arrival stop, stop count and line colour, while walking rows join
 * their sub-step instructions into one HTML text.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

public class AdapterListViewTransitRouteSegments extends ArrayAdapter<Segment> {

    private String TAG = this.getClass().getSimpleName();
    int resource;
    Context context;
    List<Segment> items;
    /**
     * Supplies the departure and arrival texts shown on the first and last rows; these come from
     * the whole route, not from any segment.
     */
    Route route;
    String response;
    /**
     * Shared by every getView call and overwritten on each one, so it only points at the row being
     * bound during that call.
     */
    ViewHolder holder;
    DatabaseManager db = null;
    MyUtils utils = new MyUtils();

    public AdapterListViewTransitRouteSegments(Context context, int layoutResourceId, List<Segment> data, Route r) {
        super(context, layoutResourceId, data);
        this.resource = layoutResourceId;
        this.context = context;
        this.items = data;
        this.route = r;
        db = DatabaseManager.getInstance(context.getApplicationContext());

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Cleared first; it is then either built for a new view or read back from a recycled
        // view's tag.
        holder = null;
        // We build the layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, inflate returns the inflated layout itself, which becomes this
            // row's view.
            convertView = inflater.inflate(resource, null, true);

            // here we build the viewholder.
            holder = new ViewHolder();
            holder.start_time = (TextView) convertView.findViewById(R.id.start_time);
            holder.transit_type_img = (ImageView) convertView.findViewById(R.id.transit_type_img);
            holder.html_instructions = (TextView) convertView.findViewById(R.id.html_instructions);
            holder.html_instructions2 = (TextView) convertView.findViewById(R.id.html_instructions2);
            holder.html_instructions3 = (TextView) convertView.findViewById(R.id.html_instructions3);
            holder.rt_duration = (TextView) convertView.findViewById(R.id.rt_duration);
            holder.rt_distance = (TextView) convertView.findViewById(R.id.rt_distance);
            holder.stops_numner = (TextView) convertView.findViewById(R.id.stops_numner);
            holder.line = (TextView) convertView.findViewById(R.id.line);
            holder.transit_details_container = (LinearLayout) convertView.findViewById(R.id.transit_details_container);
            holder.imgline_container = (LinearLayout) convertView.findViewById(R.id.imgline_container);
            // Storing the holder lets the recycled branch below skip the findViewById lookups.
            convertView.setTag(holder);

            //colors
            MyUtils.fillColorViewItem(holder.start_time, this.context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_duration, this.context.getResources().getColor(R.color.project_color));
            MyUtils.fillColorViewItem(holder.rt_distance, this.context.getResources().getColor(R.color.project_color));

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Segment item = getItem(position);

        //set transit icon
        if (item.getTravel_mode().compareTo("TRANSIT") == 0 && item.getTransitDetails() != null) {
            if(item.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("BUS") == 0)
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_bus9));
            else if(item.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TRAM") == 0)
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_tram_128));
            else if(item.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TROLLEYBUS") == 0)
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_trolley_bus_512));
            else if(item.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("SUBWAY") == 0)
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_metro));
            else if(item.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("HEAVY_RAIL") == 0)
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_train_2_512));
            else
                holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.transparent));
        }
        else if (item.getTravel_mode().compareTo("WALKING") == 0) {
            holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_1413901007_walking_256));
        }
        else{
            holder.transit_type_img.setImageDrawable(this.context.getResources().getDrawable(R.drawable.transparent));
        }

        //set times
       if (position==0 && this.getCount()>1){
           holder.start_time.setText(route.getDepartureTimeText());
       }
        else if (position==this.getCount()-1 && this.getCount()>1){
            holder.start_time.setText(route.getArrivalTimeText());
        }
        else if (item.getTravel_mode().compareTo("TRANSIT") == 0 && item.getTransitDetails() != null){
            holder.start_time.setText(item.getTransitDetails().getDepartuteTimeText());
           Log.d("TRANSIT","TRANSIT");
        }
       else{
           // A single space rather than leaving the view alone, so a recycled row's old time is
           // replaced.
           holder.start_time.setText(" ");
       }

        // Both values are copied straight from the segment, with no formatting here.
        holder.rt_duration.setText(item.getDurationText());
        holder.rt_distance.setText(item.getDistanceText());

        //html instructions
        if(position==0){
            holder.html_instructions.setText(item.getInstruction());
        }
        else if(position==this.getCount()-1){
            holder.html_instructions.setText(item.getInstruction());
        }
        else{
            holder.html_instructions.setText(item.getInstruction());
        }

        // on transit
        holder.html_instructions2.setVisibility(View.VISIBLE);
        if (item.getTravel_mode().compareTo("TRANSIT") == 0) {
            // A transit segment without details changes none of the detail views below, so they
            // keep whatever an earlier bind set.
            if (item.getTransitDetails() != null) {
                // Built first so its text (short name, colon, full name) can be reused inside the
                // longer sentence in html_instructions2.
                holder.html_instructions3.setText(item.getTransitDetails().getTransitLine().getShort_name() + ": " + item.getTransitDetails().getTransitLine().getName());
                holder.html_instructions2.setText(
                        this.context.getString(R.string.fromstop) + " " + item.getTransitDetails().getDeparture_stop().getName() + " "
                                + this.context.getString(R.string.epivivasteite) + " " + holder.html_instructions3.getText() + " "
                                + this.context.getString(R.string.directions_at) + " " + item.getTransitDetails().getDepartuteTimeText());

                // Appends a second line after a newline, holding the arrival stop and the number
                // of stops taken from the same transit details.
                holder.html_instructions2.setText(holder.html_instructions2.getText()+"\n"+this.context.getString(R.string.kateveite) + " " + item.getTransitDetails().getArrival_stop().getName() +
                        " (σε " + item.getTransitDetails().getNum_stops() + " " + this.context.getString(R.string.stops) + ").");
                holder.transit_details_container.setVisibility(View.VISIBLE);
                holder.stops_numner.setText(String.valueOf(item.getTransitDetails().getNum_stops()));
                String color = item.getTransitDetails().getTransitLine().getColor();
                // Falls back to a fixed colour when the line has none. Color.parseColor throws
                // IllegalArgumentException on a string it cannot parse.
                if (color == null) color = "#529BF6";
                holder.imgline_container.setBackgroundColor(Color.parseColor(color));
            }
        } else if (item.getTravel_mode().compareTo("WALKING") == 0) {
            // Walking rows hide the transit box and start from empty text before the steps are
            // added.
            holder.transit_details_container.setVisibility(View.GONE);
            holder.html_instructions2.setText("");
           if(item.getSteps()!= null){
                int k=0;
               // Each step's instruction is added to the text so far and the whole string is
               // parsed again with Html.fromHtml. The separator tag is appended after every step
               // except the last, where k equals the list size. With 3 steps, separators follow
               // steps 1 and 2, and each one is turned into a line break by the next fromHtml
               // call.
               for(Segment s : item.getSteps()){
                   k++;
                   holder.html_instructions2.setText(Html.fromHtml(holder.html_instructions2.getText()+s.getInstruction()));
                   if(k!=item.getSteps().size())
                   holder.html_instructions2.setText(holder.html_instructions2.getText()+" <br ></br>");
               }
           }
           // Hides the text when it contains "(null)" or is exactly "null".
           if(holder.html_instructions2.getText().toString().contains("(null)") || holder.html_instructions2.getText().toString().compareTo("null") == 0)
               holder.html_instructions2.setVisibility(View.GONE);
            // Walking rows always use this fixed colour for the line strip.
            holder.imgline_container.setBackgroundColor(Color.parseColor("#94C947"));
       }


        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated view.
     */
    class ViewHolder {
        public TextView start_time;
        public TextView line;
        public TextView html_instructions;
        public TextView html_instructions2;
        public TextView html_instructions3;
        public TextView rt_duration;
        public TextView rt_distance;
        public TextView stops_numner;
        public LinearLayout transit_details_container;
        public LinearLayout imgline_container;

        public ImageView transit_type_img;
    }
}
