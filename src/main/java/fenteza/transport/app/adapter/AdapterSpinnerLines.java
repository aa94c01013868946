package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.Lines;

//Adapter of the lines Spinner: the line code and description, or only the description of the "select line" item
public class AdapterSpinnerLines extends ArrayAdapter<Lines> {
    private LayoutInflater mInflater;
    int resource;

    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    public AdapterSpinnerLines(Context context, int resource, List<Lines> items) {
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
            //android.R.layout rows name their texts text1/text2, the app's rows title/subtitle
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            if (holder.title == null) holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
            if (holder.subtitle == null) holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            if (holder.subtitle != null) holder.subtitle.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lines line = getItem(position);
        if (line.getLINE_CODE() == null) {
            holder.title.setText(line.getLINE_DESCR());
        } else {
            holder.title.setText(line.getLINE_CODE() + ": " + line.getLINE_DESCR());
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
