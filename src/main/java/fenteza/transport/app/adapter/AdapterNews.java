package fenteza.transport.app.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.model.News;

//Adapter listing the news: the title and the date it was added
public class AdapterNews extends ArrayAdapter<News> {
    private LayoutInflater mInflater;
    Context context;
    int resource;

    static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    public AdapterNews(Context context, int resource, List<News> items) {
        super(context, resource, items);
        this.context = context;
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
            holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News item = getItem(position);
        holder.title.setText(item.getN_title());
        //n_date_added is in milliseconds since the epoch
        holder.subtitle.setText(DateFormat.getDateFormat(context).format(new Date(item.getN_date_added())));
        return convertView;
    }
}
