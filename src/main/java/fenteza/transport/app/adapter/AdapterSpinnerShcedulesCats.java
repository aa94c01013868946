/*
 * Shows each timetable category in a Spinner as a single row of its sdc_desc text; with no
 * subtitle supplied, AdapterTitleSubtitle hides that field.
 */
package fenteza.transport.app.adapter;

import android.content.Context;

import java.util.List;

import fenteza.transport.app.model.SchedulesCats;

//Adapter of the timetable categories Spinner (weekdays, Saturdays, ...)
public class AdapterSpinnerShcedulesCats extends AdapterTitleSubtitle<SchedulesCats> {

    public AdapterSpinnerShcedulesCats(Context context, int resource, List<SchedulesCats> items) {
        super(context, resource, items);
    }

    @Override
    String getTitle(SchedulesCats cat) {
        return cat.getSdc_desc();
    }
}
