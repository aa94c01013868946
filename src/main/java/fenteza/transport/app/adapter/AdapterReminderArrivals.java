/*
 * Lists saved arrival reminders. Each row shows the stop, the line code with route description,
 * the reminder time with how many minutes before, and the chosen days. getView reuses views
 * through a ViewHolder in the tag but takes each reminder from the constructor's list directly.
 * Every bind rebinds the delete button, so it passes that row's reminder to Api.deleteReminders.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.R;

import java.util.List;

import fenteza.transport.app.model.ArrivalReminder;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;

import utils.DateUtils;
import utils.MyUtils;

public class AdapterReminderArrivals extends ArrayAdapter<ArrivalReminder> {

    private String TAG = this.getClass().getSimpleName();
    int resource;
    Context context;
    List<ArrivalReminder> items;
    String response;
    Location location;
    ViewHolder holder;
    SearchResults searchResults;
    DatabaseManager db = null;
    MyUtils utils = new MyUtils();

    public AdapterReminderArrivals(Context context, int layoutResourceId, List<ArrivalReminder> data) {
        super(context, layoutResourceId, data);
        this.resource = layoutResourceId;
        this.context = context;
        this.items = data;
        db = DatabaseManager.getInstance(context.getApplicationContext());

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Cleared, then either built for a new view or read back from a recycled view's tag.
        holder = null;
        // We build the layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null, true);

            // here we build the viewholder.
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(oasth.mobile.transport.R.id.subtitle);
            holder.detail = (TextView) convertView.findViewById(oasth.mobile.transport.R.id.details);
            holder.detail2 = (TextView) convertView.findViewById(oasth.mobile.transport.R.id.details2);
            holder.action_delete_button = (Button) convertView.findViewById(oasth.mobile.transport.R.id.action_delete_button);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Item
        final ArrivalReminder reminder = items.get(position);

        holder.title.setText(reminder.getStop().getSTOP_DESCR());
        holder.subtitle.setText(reminder.getRoute().getLINE_CODE()+": "+reminder.getRoute().getROUTE_DESCR());
        // One-digit values get a leading zero, so hour 7 and minute 5 become "07:05". Longer
        // values are left as they are.
        String min = String.valueOf(reminder.getMinute());
        if(min.length()==1) min = "0"+min;
        String h = String.valueOf(reminder.getHour());
        if(h.length()==1) h ="0"+h;

        // For example "07:05, 10' " followed by the localized before text.
        holder.detail.setText(h+":"+min +", "+reminder.getMinutes_before()+"' "+context.getResources().getString(oasth.mobile.transport.R.string.before));
        // Cleared first because a recycled row still holds the previous reminder's days.
        holder.detail2.setText("");
        // Each day name returned by DateUtils.getDayName is appended with ", ", which the check
        // below then trims from the end. An empty day list leaves the text empty, and the length
        // check skips the trim.
        for(Integer in : reminder.getDay())
            holder.detail2.setText(holder.detail2.getText()+ DateUtils.getDayName(in,context)+", ");
        // drop the trailing ", " after the last day
        if(holder.detail2.length() >= 2 && holder.detail2.getText().charAt(holder.detail2.length()-2) == ',')
        holder.detail2.setText(holder.detail2.getText().subSequence(0,holder.detail2.length()-2));

        // Replaced on every bind so the click deletes the reminder now shown, not the one the view
        // was first built for. This adapter does not itself remove the item from its list or
        // refresh the view.
        holder.action_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Api.deleteReminders(reminder,context);
            }
        });



        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip the lookups.
     */
    class ViewHolder {
        public TextView detail2;
        public TextView title;
        public TextView subtitle;
        public TextView detail;
        public RelativeLayout relativeLayout;
        public Button action_delete_button;
    }
}
