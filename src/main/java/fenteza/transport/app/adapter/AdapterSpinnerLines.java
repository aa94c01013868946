package fenteza.transport.app.adapter;

import android.content.Context;

import java.util.List;

import fenteza.transport.app.model.Lines;

//Adapter of the lines Spinner: the line code and description, or only the description of the "select line" item
public class AdapterSpinnerLines extends AdapterTitleSubtitle<Lines> {

    public AdapterSpinnerLines(Context context, int resource, List<Lines> items) {
        super(context, resource, items);
    }

    @Override
    String getTitle(Lines line) {
        return line.getLINE_CODE() == null ? line.getLINE_DESCR() : line.getLINE_CODE() + ": " + line.getLINE_DESCR();
    }
}
