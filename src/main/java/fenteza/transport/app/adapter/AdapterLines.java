package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Lines;

//Adapter listing lines (the favourite lines): the line code and its description
public class AdapterLines extends ArrayAdapter<Lines> {
    private LayoutInflater mInflater;
    int resource;

    static class ViewHolder {
        public TextView line_number;
        public TextView line_desc;
    }

    public AdapterLines(Context context, int resource, List<Lines> items) {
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
            holder.line_number = (TextView) convertView.findViewById(android.R.id.text1);
            holder.line_desc = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lines line = getItem(position);
        holder.line_number.setText(line.getLINE_CODE());
        holder.line_desc.setText(line.getLINE_DESCR());
        return convertView;
    }
}
