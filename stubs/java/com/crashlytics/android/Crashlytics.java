// Stand-in for Crashlytics (crash reporting): logs what it is given.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static boolean sDisabled;

    /**
     * Only logs it; real Crashlytics queues a non-fatal report for upload.
     */
    public static void logException(Throwable throwable) {
        if (!sDisabled) {
            Log.e(TAG, "logException", throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            sDisabled = disabled;
            return new Crashlytics();
        }
    }
}
