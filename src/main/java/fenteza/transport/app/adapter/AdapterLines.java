package fenteza.transport.app.adapter;

import android.content.Context;

import java.util.List;

import fenteza.transport.app.model.Lines;

//Adapter listing lines (the favourite lines): the line code and its description
public class AdapterLines extends AdapterTitleSubtitle<Lines> {

    public AdapterLines(Context context, int resource, List<Lines> items) {
        super(context, resource, items);
    }

    @Override
    String getTitle(Lines line) {
        return line.getLINE_CODE();
    }

    @Override
    String getSubtitle(Lines line) {
        return line.getLINE_DESCR();
    }
}
