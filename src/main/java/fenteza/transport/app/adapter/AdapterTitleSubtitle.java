/*
 * Base ArrayAdapter that binds each item to a title and an optional subtitle TextView, with
 * subclasses supplying only the two strings. getView inflates the given row layout, finds the text
 * views and caches them in a ViewHolder stored as the row's tag. getDropDownView goes through the
 * same path, so Spinners show identical rows in their drop-down.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import oasth.mobile.transport.R;

//Rows of a title and a subtitle: android.R.layout rows name them text1/text2, the app's rows title/subtitle.
//A null subtitle is hidden.
abstract class AdapterTitleSubtitle<T> extends ArrayAdapter<T> {
    private LayoutInflater mInflater;
    /**
     * The layout passed to super, kept so getView can inflate it for new rows.
     */
    int resource;

    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    AdapterTitleSubtitle(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.resource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    abstract String getTitle(T item);

    String getSubtitle(T item) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows do the id lookups; a recycled row already carries its
        // ViewHolder as tag.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            // The android.R ids are tried first and the app's own ids second, so both kinds of row
            // layout work.
            if (holder.title == null) holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
            if (holder.subtitle == null) holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = getItem(position);
        holder.title.setText(getTitle(item));
        String subtitle = getSubtitle(item);
        // One-line layouts have no subtitle view and skip this. Otherwise a null subtitle, the
        // default of getSubtitle, sets the field GONE and a non-null one sets it VISIBLE again,
        // which matters because rows are recycled.
        if (holder.subtitle != null) {
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list of a Spinner uses the same layout and binding as the closed view.
        return getView(position, convertView, parent);
    }
}
