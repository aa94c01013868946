/*
 * Binds the fragment's two SwipeRefreshLayout fields to the views with ids swipe_refresh_layout
 * and swipe_refresh_layout2 inside source. findRequiredView fails, naming the quoted field, if
 * either view is absent.
 */
package fenteza.transport.app.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import oasth.mobile.transport.R;

public class FraRouteTimetables$$ViewInjector<T extends FraRouteTimetables> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout2, "field 'mSwipeRefreshLayout2'");
    target.mSwipeRefreshLayout2 = finder.castView(view, R.id.swipe_refresh_layout2, "field 'mSwipeRefreshLayout2'");
  }

  /**
   * Nulls both fields, so the target keeps no reference to the old views.
   */
  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mSwipeRefreshLayout2 = null;
  }
}
