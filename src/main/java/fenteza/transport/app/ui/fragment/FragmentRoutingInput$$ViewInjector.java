/*
 * Binds five views of a FragmentRoutingInput to its fields by resource ID for ButterKnife, and
 * unbinds them again. inject performs one lookup and one cast per field, and reset nulls the same
 * fields.
 */
package fenteza.transport.app.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import oasth.mobile.transport.R;

public class FragmentRoutingInput$$ViewInjector<T extends FragmentRoutingInput> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails, quoting the given field description, when an ID is absent from
     * source; castView converts the found view to the field's type.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.esavl_input_container, "field 'esavl_input_container'");
      target.esavl_input_container = finder.castView(view, R.id.esavl_input_container, "field 'esavl_input_container'");
      view = finder.findRequiredView(source, R.id.google_input_container, "field 'google_input_container'");
      target.google_input_container = finder.castView(view, R.id.google_input_container, "field 'google_input_container'");
      view = finder.findRequiredView(source, R.id.textView16, "field 'textView16'");
      target.textView16 = finder.castView(view, R.id.textView16, "field 'textView16'");
      view = finder.findRequiredView(source, R.id.toggletype, "field 'toggleType'");
      target.toggleType = finder.castView(view, R.id.toggletype, "field 'toggleType'");
      view = finder.findRequiredView(source, R.id.togglemaxwalk, "field 'togglemaxwalk'");
      target.togglemaxwalk = finder.castView(view, R.id.togglemaxwalk, "field 'togglemaxwalk'");
    }

    /**
     * Clears every bound reference so the target no longer holds on to its views.
     */
    @Override public void reset(T target) {
      target.esavl_input_container = null;
      target.google_input_container = null;
      target.textView16 = null;
      target.toggleType = null;
      target.togglemaxwalk = null;
    }
  }
