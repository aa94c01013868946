/*
 * Shows master lines as code and description rows and lets a fast-scrolling ListView jump by the
 * first character of the code. The constructor walks the items once and records each new first
 * character together with the position of the first item that carries it. The SectionIndexer
 * methods then answer from those two parallel lists.
 */
package fenteza.transport.app.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

import fenteza.transport.app.model.MasterLine;

//Adapter listing the master lines, indexed by the first character of their code for the fast scroll
public class AdapterMasterLines extends AdapterTitleSubtitle<MasterLine> implements SectionIndexer {
    /**
     * Section labels in order of first appearance. The same index in sectionPositions holds the
     * list position where that label starts. For example, codes "01", "02", "1A", "N1" give
     * sections "0", "1", "N" at positions 0, 2, 3.
     */
    private List<String> sections = new ArrayList<String>();
    private List<Integer> sectionPositions = new ArrayList<Integer>();

    public AdapterMasterLines(Context context, int resource, List<MasterLine> items) {
        super(context, resource, items);
        for (int i = 0; i < items.size(); i++) {
            String section = sectionOf(items.get(i));
            if (!sections.contains(section)) {
                sections.add(section);
                sectionPositions.add(i);
            }
        }
    }

    /**
     * Upper-cases the first character of the code. A null or empty code falls into the " "
     * section.
     */
    private static String sectionOf(MasterLine ml) {
        String code = ml.getCode();
        return code == null || code.length() == 0 ? " " : code.substring(0, 1).toUpperCase();
    }

    @Override
    String getTitle(MasterLine ml) {
        return ml.getCode();
    }

    @Override
    String getSubtitle(MasterLine ml) {
        return ml.getDescription();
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
        // Recomputes the label of the item and looks it up in the section list.
        return sections.indexOf(sectionOf(getItem(position)));
    }
}
