/*
 * Adds a clear icon as the end compound drawable of an AutoCompleteTextView. A TextWatcher reruns
 * showClearIcon after each edit, so the icon shows only while the field holds text. A touch
 * listener treats an ACTION_UP over the icon as a clear: it empties the text and calls the
 * optional OnClearListener.
 */
package fenteza.transport.app.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear ("x") icon at its end while it holds text: touching the icon empties
 * the field and tells the OnClearListener.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnClearListener {
        void onClear();
    }

    private Drawable clearIcon;
    private OnClearListener onClearListener;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The bounds must be set here, because setCompoundDrawables draws each drawable with the
        // bounds it already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Text set from XML inside super() arrives before the TextWatcher is attached, so the
        // first state is computed here.
        showClearIcon();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIcon();
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable, so a touch counts only while the icon is shown.
                // The hit area is a strip one icon wide just inside the right padding: width 400,
                // padding 10 and icon 48 mean x greater than 342.
                if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    // setText fires the TextWatcher, which hides the icon again. Returning true
                    // consumes the touch, so it never reaches the text field.
                    setText("");
                    if (onClearListener != null) {
                        onClearListener.onClear();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawables and swaps only the end one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }
}
