package fenteza.transport.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.MasterLine;

//Adapter listing the master lines, indexed by the first character of their code for the fast scroll
public class AdapterMasterLines extends ArrayAdapter<MasterLine> implements SectionIndexer {
    private LayoutInflater mInflater;
    int resource;
    private List<String> sections = new ArrayList<String>();
    private List<Integer> sectionPositions = new ArrayList<Integer>();

    static class ViewHolder {
        public TextView line_number;
        public TextView line_desc;
    }

    public AdapterMasterLines(Context context, int resource, List<MasterLine> items) {
        super(context, resource, items);
        this.resource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < items.size(); i++) {
            String section = sectionOf(items.get(i));
            if (!sections.contains(section)) {
                sections.add(section);
                sectionPositions.add(i);
            }
        }
    }

    private static String sectionOf(MasterLine ml) {
        String code = ml.getCode();
        return code == null || code.length() == 0 ? " " : code.substring(0, 1).toUpperCase();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.line_number = (TextView) convertView.findViewById(android.R.id.text1);
            holder.line_desc = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MasterLine ml = getItem(position);
        holder.line_number.setText(ml.getCode());
        holder.line_desc.setText(ml.getDescription());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sections.indexOf(sectionOf(getItem(position)));
    }
}
