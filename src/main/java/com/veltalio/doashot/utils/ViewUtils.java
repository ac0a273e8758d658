package com.veltalio.doashot.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltalio.doashot.R;
import com.veltalio.doashot.callbacks.SnapshotCallback;

public class ViewUtils {

    /**
     * Whether or not the system UI should be auto-hidden after
     * {@link #AUTO_HIDE_DELAY_MILLIS} milliseconds.
     */
    public static final boolean AUTO_HIDE = true;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    public static final int AUTO_HIDE_DELAY_MILLIS = 0;

    /**
     * Delay between UI widget updates and hiding the status and navigation bar.
     */
    public static final int UI_ANIMATION_DELAY = 0;

    /**
     * These flags are reapplied whenever system UI visibility changes; see updateImmersive.
     */
    public final static int IMMERSIVE = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // bars reappear only transiently on swipe


    public static void hide(Handler mHideHandler, Runnable mHidePart2Runnable) {
        // Schedule a runnable to remove the status and navigation bar
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    public static void delayedHide(Handler mHideHandler, Runnable mHideRunnable) {
        // Removing pending runs first means repeated calls leave only one hide scheduled.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MILLIS);
    }

    public static void updateImmersive(final View mContentView) {
        mContentView.setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    System.err.println("UI CHANGED");
                    // Any visibility change, such as bars shown by a swipe, reapplies the
                    // immersive flags so the bars hide again.
                    mContentView.setSystemUiVisibility(IMMERSIVE);
                });
    }

    public static void startAnimation(View v, Activity mActivity, int mAnim) {
        v.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(), mAnim));
    }

    public static void slideToStart(RelativeLayout view, Activity mActivity, int mAnim) {
                view.startAnimation(AnimationUtils.loadAnimation(mActivity.getBaseContext(), mAnim));
    }

    public static void slideToEnd(RelativeLayout view, Activity mActivity, int mAnim, final SnapshotCallback callback) {
        Animation anim = AnimationUtils.loadAnimation(mActivity.getBaseContext(), mAnim);
        view.startAnimation(anim);
        // The animation runs only from the next frame, so a listener set right after starting
        // still gets onAnimationEnd.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.callback();
            }
        });
    }

    public static void removeViewBack(View currentFrame, RelativeLayout currentContent, Activity mActivity, FrameLayout mContentView) {
        // The frame is removed only after the slide ends, so it stays visible while it animates
        // out.
        SnapshotCallback callback = () -> mContentView.removeView(currentFrame);
        ViewUtils.slideToEnd(currentContent, mActivity, R.anim.left_right, callback);
    }

    /**
     * converts dp to px
     * @param resources resources to get displayMetrics
     * @param dp units to convert
     * @return units in px
     */
    public static int dpToPx(Resources resources, int dp) {
        // The result is cut off, not rounded. At density 1.5, 10dp gives 15px, but 1dp gives 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static void setShadowBackground(View view) {
        view.setBackgroundResource(R.color.shadow);
    }


}
