/*
 * Binds the ten views of FraRemindersAdd's reminder form by resource id into its package-private
 * fields, and clears them again on reset. ButterKnife.inject(this, rootView) in FraRemindersAdd
 * drives inject, so every field is set before onViewCreated reads it. Each binding first looks the
 * view up as required, then casts it to the field's declared type. The quoted field names appear
 * only in the messages ButterKnife raises when a view is missing or of the wrong type. The
 * bindings are independent, so their order does not matter.
 */
package fenteza.transport.app.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import oasth.mobile.transport.R;

public class FraRemindersAdd$$ViewInjector<T extends fenteza.transport.app.ui.fragment.FraRemindersAdd> implements ButterKnife.Injector<T> {
  /**
   * source is the inflated root view and target is the fragment whose fields are filled.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the layout lacks this id, so the
    // layout must contain all ten ids.
    view = finder.findRequiredView(source, R.id.stop_name, "field 'stop_name'");
    target.stop_name = finder.castView(view, R.id.stop_name, "field 'stop_name'");
    view = finder.findRequiredView(source, R.id.route_name, "field 'route_name'");
    target.route_name = finder.castView(view, R.id.route_name, "field 'route_name'");
    view = finder.findRequiredView(source, R.id.minutes_before, "field 'minutes_before'");
    target.minutes_before = finder.castView(view, R.id.minutes_before, "field 'minutes_before'");
    view = finder.findRequiredView(source, R.id.checkbox_monday, "field 'checkbox_monday'");
    target.checkbox_monday = finder.castView(view, R.id.checkbox_monday, "field 'checkbox_monday'");
    view = finder.findRequiredView(source, R.id.checkbox_tuesday, "field 'checkbox_tuesday'");
    target.checkbox_tuesday = finder.castView(view, R.id.checkbox_tuesday, "field 'checkbox_tuesday'");
    view = finder.findRequiredView(source, R.id.checkbox_wednesday, "field 'checkbox_wednesday'");
    target.checkbox_wednesday = finder.castView(view, R.id.checkbox_wednesday, "field 'checkbox_wednesday'");
    // The field checkbox_thursdaye is bound to the id checkbox_thursday, and the message uses the
    // field's name.
    view = finder.findRequiredView(source, R.id.checkbox_thursday, "field 'checkbox_thursdaye'");
    target.checkbox_thursdaye = finder.castView(view, R.id.checkbox_thursday, "field 'checkbox_thursdaye'");
    view = finder.findRequiredView(source, R.id.checkbox_friday, "field 'checkbox_friday'");
    target.checkbox_friday = finder.castView(view, R.id.checkbox_friday, "field 'checkbox_friday'");
    view = finder.findRequiredView(source, R.id.checkbox_saturday, "field 'checkbox_saturday'");
    target.checkbox_saturday = finder.castView(view, R.id.checkbox_saturday, "field 'checkbox_saturday'");
    view = finder.findRequiredView(source, R.id.checkbox_sunday, "field 'checkbox_sunday'");
    target.checkbox_sunday = finder.castView(view, R.id.checkbox_sunday, "field 'checkbox_sunday'");
  }

  /**
   * Sets every bound field back to null so the fragment holds no views from a destroyed layout.
   */
  @Override public void reset(T target) {
    target.stop_name = null;
    target.route_name = null;
    target.minutes_before = null;
    target.checkbox_monday = null;
    target.checkbox_tuesday = null;
    target.checkbox_wednesday = null;
    target.checkbox_thursdaye = null;
    target.checkbox_friday = null;
    target.checkbox_saturday = null;
    target.checkbox_sunday = null;
  }
}
