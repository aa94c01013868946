// Stand-in for PagingListView: a ListView with a loading footer shown while there are more items to come.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PagingListView extends ListView {
    private ProgressBar loadingView;
    private boolean hasMoreItems;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loadingView = new ProgressBar(getContext());
        setHasMoreItems(true);
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        if (hasMoreItems && !this.hasMoreItems) {
            addFooterView(loadingView, null, false);
        } else if (!hasMoreItems && this.hasMoreItems) {
            removeFooterView(loadingView);
        }
        this.hasMoreItems = hasMoreItems;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }
}
