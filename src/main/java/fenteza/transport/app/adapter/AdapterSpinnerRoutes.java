package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.Routes;

//Adapter of the directions Spinner: the description of each route of a line
public class AdapterSpinnerRoutes extends ArrayAdapter<Routes> {
    private LayoutInflater mInflater;
    int resource;

    static class ViewHolder {
        public TextView title;
    }

    public AdapterSpinnerRoutes(Context context, int resource, List<Routes> items) {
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
            View subtitle = convertView.findViewById(android.R.id.text2);
            if (subtitle != null) subtitle.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position).getROUTE_DESCR());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
