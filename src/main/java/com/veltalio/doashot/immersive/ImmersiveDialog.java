/*
 * Acts as an in-layout dialog: a RelativeLayout that inflates its own frame with a shadow and a
 * content area. setLayout swaps what the content area shows. show makes the view visible with a
 * fade-in. dismiss fades it out and sets it GONE only when the animation ends. Tapping the shadow
 * dismisses the dialog only while cancelable is true, and that flag stays set across later
 * setLayout calls until it is changed.
 */
package com.veltalio.doashot.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.veltalio.doashot.R;

public class ImmersiveDialog extends RelativeLayout {
    private Context context;
    /**
     * Starts true and is never reset by setLayout, so each caller should set it for its own
     * prompt.
     */
    private boolean cancelable = true;

    public ImmersiveDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImmersiveDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ImmersiveDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.custom_dialog, this, true);

        // Add disappear listener to dark screen
        findViewById(R.id.dialog_shadow).setOnClickListener(v -> hide());
    }

    public ImmersiveDialog setLayout(int layoutId) {
        ((RelativeLayout) findViewById(R.id.dialog_content)).removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, findViewById(R.id.dialog_content), true);
        return this;
    }

    public ImmersiveDialog setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        return this;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    private void hide() {
        if(cancelable) dismiss();
    }

    /**
     * Visibility changes only in onAnimationEnd, so the fade-out stays visible until it finishes.
     */
    public void dismiss() {
        final Animation disappearDialog = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        startAnimation(disappearDialog);
        disappearDialog.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
        });
    }
}
