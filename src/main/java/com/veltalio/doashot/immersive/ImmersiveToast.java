package com.veltalio.doashot.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalio.doashot.R;
import com.veltalio.doashot.utils.ViewUtils2;

/**
 * Toast-like overlay that lives in the activity's own view tree, so the immersive mode stays. show
 * fades the message in, and it fades out by itself after the duration.
 */
public class ImmersiveToast extends RelativeLayout {
    /**
     * Durations in milliseconds.
     */
    public static final int SHOW_LONG = 3500;

    private final TextView message;
    private final Runnable hideRunnable = () -> ViewUtils2.Companion.hideView(this, () -> null);

    public ImmersiveToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(getResources().getColor(R.color.toast_text));
        message.setBackgroundResource(R.color.toast_background);
        int padding = getResources().getDimensionPixelSize(R.dimen.toast_padding);
        message.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        addView(message, params);
    }

    public ImmersiveToast setText(String text) {
        message.setText(text);
        return this;
    }

    public void show(int duration) {
        removeCallbacks(hideRunnable);
        ViewUtils2.Companion.showView(this, () -> null);
        postDelayed(hideRunnable, duration);
    }
}
