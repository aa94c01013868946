package fenteza.transport.app.libs.IndexableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose fast scroll thumb shows the section of its SectionIndexer adapter while dragging.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        super.setFastScrollEnabled(enabled);
        //the section preview of the fast scroll is shown only with a SectionIndexer adapter, always visible once enabled
        setFastScrollAlwaysVisible(enabled);
    }
}
