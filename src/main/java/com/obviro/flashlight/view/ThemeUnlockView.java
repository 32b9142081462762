/*
 * A text view whose click handling is replaced by the unlock listener, so each tap calls
 * onUnlockFinish directly.
 */
package com.obviro.flashlight.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class ThemeUnlockView extends AppCompatTextView {

    public interface UnlockFinishListener {
        void onUnlockFinish();
    }

    public ThemeUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the earlier click listener, so only the last listener given is notified.
     */
    public void setUnlockFinishListener(final UnlockFinishListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUnlockFinish();
            }
        });
    }
}
