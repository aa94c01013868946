package fenteza.transport.app.adapter;

import android.content.Context;

import java.util.List;

import fenteza.transport.app.model.Routes;

//Adapter of the directions Spinner: the description of each route of a line
public class AdapterSpinnerRoutes extends AdapterTitleSubtitle<Routes> {

    public AdapterSpinnerRoutes(Context context, int resource, List<Routes> items) {
        super(context, resource, items);
    }

    @Override
    String getTitle(Routes route) {
        return route.getROUTE_DESCR();
    }
}
