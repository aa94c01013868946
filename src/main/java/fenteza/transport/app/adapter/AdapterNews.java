package fenteza.transport.app.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.List;

import fenteza.transport.app.model.News;

//Adapter listing the news: the title and the date it was added
public class AdapterNews extends AdapterTitleSubtitle<News> {

    public AdapterNews(Context context, int resource, List<News> items) {
        super(context, resource, items);
    }

    @Override
    String getTitle(News item) {
        return item.getN_title();
    }

    @Override
    String getSubtitle(News item) {
        //n_date_added is in milliseconds since the epoch
        return DateFormat.getDateFormat(getContext()).format(new Date(item.getN_date_added()));
    }
}
