package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.SchedulesCats;

//Adapter of the timetable categories Spinner (weekdays, Saturdays, ...)
public class AdapterSpinnerShcedulesCats extends ArrayAdapter<SchedulesCats> {
    private LayoutInflater mInflater;
    int resource;

    static class ViewHolder {
        public TextView title;
    }

    public AdapterSpinnerShcedulesCats(Context context, int resource, List<SchedulesCats> items) {
        super(context, resource, items);
        this.resource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            if (holder.title == null) holder.title = (TextView) convertView.findViewById(R.id.title);
            View subtitle = convertView.findViewById(android.R.id.text2);
            if (subtitle == null) subtitle = convertView.findViewById(R.id.subtitle);
            if (subtitle != null) subtitle.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position).getSdc_desc());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
