/*
 * Fills one list row per route serving the stop given to the constructor, choosing between two
 * displays. When the route has live arrivals, the first arrival time goes into its own field,
 * later ones are joined into a comma list, and a notice is shown if the owner stop is the route's
 * last stop. Otherwise the row shows up to two scheduled next departures. Visibilities are set on
 * each call because rows are recycled through the ViewHolder stored as the view's tag, and a
 * static ApplicationController flag can hide the departure fields at the very end.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.Stops;

//Adapter listing the routes that serve a stop, with their arrivals or next departures
public class AdapterRoutes extends ArrayAdapter<Routes> {
    private LayoutInflater mInflater;
    private Context context;
    private List<Routes> values;
    /**
     * Stop whose routes are listed; its id is compared with the id of each route's final stop to
     * decide the last-stop notice.
     */
    private Stops ownerStop;
    /**
     * Layout resource inflated for every new row; it must contain every id looked up in getView.
     */
    int textViewResourceId;
    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups; text1 and text3
     * are shown and hidden together with arrival_time.
     */
    public static class ViewHolder {
        public TextView line_desc;
        public TextView line_number;
        public TextView notice_text;
        public TextView first_arrival_time;
        public TextView arrival_time;
        public TextView min;
        public TextView next_departures;
        public TextView next_departures_label;
        public TextView text1;
        public TextView text3;

        public LinearLayout notice_container;


    }
    /**
     * @param values : A list of Routes Object where each one of them refers to a current arrival
     */
    public AdapterRoutes(Context context, int textViewResourceId,  List<Routes> values, Stops stop) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        this.ownerStop = stop;
        this.textViewResourceId = textViewResourceId;
        // Obtained once from the context's layout inflater service and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Reads the same list object that was passed to the constructor.
     */
    public int getCount() {
        return values.size();
    }

    public Routes getItem(int position) {
        return values.get(position);
    }

    /**
     * The position doubles as the id, so an id changes whenever items move in the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Routes rt = values.get(position);
        // A fresh row is inflated with no parent, so the resource's root layout params are not
        // applied; the holder is attached as the tag so later reuse can skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(textViewResourceId, null);
            holder = new ViewHolder();
            holder.arrival_time = (TextView) convertView.findViewById(R.id.arrival_time);
            holder.first_arrival_time = (TextView) convertView.findViewById(R.id.first_arrival_time);
            holder.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
            holder.line_number = (TextView) convertView.findViewById(R.id.line_number);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);

            holder.min = (TextView) convertView.findViewById(R.id.min);
             holder.notice_container = (LinearLayout) convertView.findViewById(R.id.notice_container);

            holder.next_departures = (TextView) convertView.findViewById(R.id.next_departures);
            holder.next_departures_label = (TextView) convertView.findViewById(R.id.next_departures_label);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TextView t = new TextView(context);
        t.setTextColor(Color.BLACK);
        t.setText(rt.getLINE_CODE()+": "+rt.getROUTE_DESCR());

        // Live arrivals take priority; the schedule branch below runs only when the route's
        // arrival list is empty.
        if (rt.getRoute_Arrivals().size() > 0) {

            HashMap<Integer, List<Arrivals>> arrivingRoutesHash = new HashMap<>();

            HashMap<Integer, List<Arrivals>> linesHash = new HashMap<>();
            // The key is the row's own route id, so every arrival of this row ends up in one list
            // under a single key.
            for (Arrivals arr : rt.getRoute_Arrivals()) {
                // ==> Groups the arrivals by route id <==
                List<Arrivals> myList = arrivingRoutesHash.get(rt.getROUTE_ID());
                if (myList == null) {
                    myList = new ArrayList<Arrivals>();
                }

                myList.add(arr);
                arrivingRoutesHash.put(rt.getROUTE_ID(), myList);
            }


            String txt = "";
            // The first arrival goes to first_arrival_time and later ones are joined with commas;
            // with times 3, 8 and 15 the row shows 3 in the first field and "8, 15" in
            // arrival_time.
            for (Integer key : arrivingRoutesHash.keySet()) {
                List<Arrivals> list = arrivingRoutesHash.get(key);
                int i = 0;
                for (Arrivals a : list) {
                    if (i == 0) {
                        holder.first_arrival_time.setText(String.valueOf(a.getBTime2()));
                    } else {
                        // Index 1 starts the joined text, so no separator is put before it.
                        if (i != 1) {
                            txt = txt + ", ";
                        }
                        txt = txt + a.getBTime2();
                    }
                    i++;
                }
            }
            // An empty string means the route had only one arrival, so the secondary time fields
            // are hidden.
            if (txt.compareTo("") == 0) {
                holder.arrival_time.setVisibility(View.GONE);
                holder.text1.setVisibility(View.GONE);
                holder.text3.setVisibility(View.GONE);

            } else {
                holder.arrival_time.setVisibility(View.VISIBLE);
                holder.text1.setVisibility(View.VISIBLE);
                holder.text3.setVisibility(View.VISIBLE);

                holder.arrival_time.setText(txt);
            }
            //Checks if the current route's last segment stop is this so as to show a notice that this is the last stop of its route
            if (rt.getRoute_Stops().get(rt.getRoute_Stops().size() - 1).getSTOP_ID() == ownerStop.getSTOP_ID()) {
                holder.notice_container.setVisibility(View.VISIBLE);
            } else {
                holder.notice_container.setVisibility(View.GONE);
            }
            // Set in both notice cases because a row recycled from the departure branch may have
            // these fields hidden.
            holder.first_arrival_time.setVisibility(View.VISIBLE);

            holder.min.setVisibility(View.VISIBLE);

            // Departure fields belong only to the no-arrival branch and are hidden here.
            holder.next_departures.setVisibility(View.GONE);
            holder.next_departures_label.setVisibility(View.GONE);


        } else {
            // No live arrivals: every arrival view and the notice are hidden and the departure
            // views take their place.
            holder.arrival_time.setVisibility(View.GONE);
            holder.text1.setVisibility(View.GONE);
            holder.text3.setVisibility(View.GONE);

            holder.first_arrival_time.setVisibility(View.GONE);
            holder.min.setVisibility(View.GONE);
            holder.notice_container.setVisibility(View.GONE);
            holder.next_departures.setVisibility(View.VISIBLE);
            holder.next_departures_label.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row never keeps another route's departures when this
            // route has none.
            holder.next_departures.setText("");
            String line="";

            if (rt.getNEXT_DEPARTURES()!=null&&rt.getNEXT_DEPARTURES().size()>0) {
                Schedules schd1 = rt.getNEXT_DEPARTURES().get(0);
                // Appends the schedule's line id in parentheses when it differs from the route's
                // line code; a null line id adds nothing. For line code 10 and a schedule with
                // line id 10K, the text becomes its start time followed by (10K).
                if (schd1.getLine_id_gr()!=null&& rt.getLINE_CODE().compareTo(schd1.getLine_id_gr())!=0 ) {
                    line="("+schd1.getLine_id_gr()+")";
                }
                holder.next_departures.setText(schd1.getSde_start1()+line);
            }
            if (rt.getNEXT_DEPARTURES()!=null&&rt.getNEXT_DEPARTURES().size()>1) {
                Schedules schd2 = rt.getNEXT_DEPARTURES().get(1);
                // Reset so the first departure's suffix does not carry over to the second.
                line="";
                if (schd2.getLine_id_gr()!=null&& rt.getLINE_CODE().compareTo(schd2.getLine_id_gr())!=0) {
                    line="("+schd2.getLine_id_gr()+")";
                }
                // The second departure is appended after a comma to the text set above, so at most
                // two entries are shown.
                holder.next_departures.setText(holder.next_departures.getText() + ", " + schd2.getSde_start1()+line);

            }
        }
        holder.line_number.setText(rt.getLINE_CODE()+": "+rt.getLINE_DESCR());
        holder.line_desc.setText(rt.getROUTE_DESCR());
        //Hides all next Departure TextViews when next departures at stops are disabled
        if (ApplicationController.NextDeparturesAtStopDisabled) {
            // Applied last so it overrides the VISIBLE set in the schedule branch.
            holder.next_departures.setVisibility(View.GONE);
            holder.next_departures_label.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Maps ROUTE_TYPE to a string resource: 1 gives metavash, 2 gives epistrofh, and any other
     * type gives an empty string.
     */
    public String getRouteText(Routes route) {
        String val = "";
        if (route.getROUTE_TYPE() == 1) {

            val = context.getApplicationContext().getResources().getString(R.string.metavash);
        }
        else if (route.getROUTE_TYPE() == 2) {
            val = context.getApplicationContext().getResources().getString(R.string.epistrofh);

        }
        else if (route.getROUTE_TYPE() == 2) {
            val = context.getApplicationContext().getResources().getString(R.string.epistrofh);

        }

        return val;
    }
}
