// Stand-in for MaterialShowcaseView: a one-time hint laid over the screen (shown once per singleUse id).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS = "material_showcase";

    private View target;

    public MaterialShowcaseView(Activity activity, CharSequence contentText, CharSequence dismissText) {
        super(activity);
        setBackgroundColor(0xDD000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(activity);
        content.setText(contentText);
        content.setTextColor(Color.WHITE);
        TextView dismiss = new TextView(activity);
        dismiss.setText(dismissText);
        dismiss.setTextColor(Color.WHITE);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
            }
        });
        box.addView(content);
        box.addView(dismiss);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public View getTarget() {
        return target;
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private CharSequence contentText, dismissText;
        private int delay;
        private String singleUseId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            singleUseId = showcaseId;
            return this;
        }

        /** Lays the hint over the activity after the delay, unless its singleUse id has been shown before. */
        public MaterialShowcaseView show() {
            final MaterialShowcaseView view = new MaterialShowcaseView(activity, contentText, dismissText);
            // The target is only stored: no cut-out is drawn around it, whereas the library's view
            // spotlights the target with a shape.
            view.target = target;
            if (singleUseId != null) {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
                if (prefs.getBoolean(singleUseId, false)) {
                    return view;
                }
                prefs.edit().putBoolean(singleUseId, true).apply();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
                    }
                }
            }, delay);
            return view;
        }
    }
}
