/*
 * Shows one row per schedule entry with its start time. The entry's line id is added in
 * parentheses when it differs from the line being viewed, a star is added when the entry has a
 * message, and the entry marked as next gets a highlight color. The reference code is the master
 * line's code, or the selected line's code when the static MasterLinesNotUsedForUI flag is set.
 * Other static flags in ApplicationController decide whether a leading zero is stripped from the
 * master line's code first.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.R;

import java.util.List;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;

import utils.MyUtils;

//This class is responsible to populate a ListView that shows a list of Schedule timings
public class AdapterScheds extends ArrayAdapter<Schedules> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Shared field reassigned on every getView call, so it only holds the row currently being
     * bound.
     */
    ViewHolder holder;
    DatabaseManager db = null;

    MyUtils utils = new MyUtils();

    Location location;
    int resource;
    Context context;
    MasterLine masterLine;
    List<Schedules> items;
    Lines selectedline;




    String response;

    SearchResults searchResults;

    public AdapterScheds(Context context, int resource, List<Schedules> items, MasterLine masterline, Lines line) {

        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.masterLine = masterline;
        this.items = items;
        db = DatabaseManager.getInstance(context.getApplicationContext());

        selectedline = line;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null, true);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(oasth.mobile.transport.R.id.subtitle);
            convertView.setTag(holder);

        }

        else
            holder = (ViewHolder) convertView.getTag();

         String line = "";
        // Any exception, for example from a null code or a null line id, leaves the suffix empty,
        // so the row still shows its start time alone.
        try {
            //Handles case where in the Schedules a MasterLine code can either be 1 or 01 (leading zero is stripped)
            String masterlinecode = masterLine.getCode();
            // Only when neither the OASTH nor the OASA flag is set, one leading zero is removed:
            // 01 becomes 1, while 001 becomes 01.
            if (!ApplicationController.isOASTH && masterlinecode!=null && masterlinecode.startsWith("0") && !ApplicationController.isOASA) {
                masterlinecode = masterlinecode.substring(1, masterlinecode.length());
            }

            if (ApplicationController.MasterLinesNotUsedForUI) {

                if (selectedline.getLINE_CODE().compareTo(items.get(position).getLine_id_gr())!=0) {
                    line=" ("+items.get(position).getLine_id_gr()+")";
                }

            } else {
                if (masterlinecode.compareTo(items.get(position).getLine_id_gr())!=0 ) {
                    line=" ("+items.get(position).getLine_id_gr()+")";
                }
            }
        }catch (Exception e) {

        }
        // The star and the color below are applied after the base text, so a recycled row reflects
        // only the current item.
        holder.title.setText(items.get(position).getSde_start1()+line);

        if (items.get(position).isHasMessage()) {
            holder.title.setText(holder.title.getText()+" *");
        }
        // The color is set in both cases because a recycled row may carry the previous item's
        // color.
        if (items.get(position).isNext()) {
            holder.title.setTextColor(context.getResources().getColor(oasth.mobile.transport.R.color.project_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(oasth.mobile.transport.R.color.l_blue));

        }

        return convertView;

    }
    class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public RelativeLayout relativeLayout;
    }



}
