/*
 * Groups view animation and text helpers in a companion object, reached from Java as
 * ViewUtils2.Companion. The animated helpers all go through animate, which calls the callback when
 * the animation ends. The show helpers set VISIBLE before starting, and only hideView sets GONE
 * afterwards.
 */
package com.veltalio.doashot.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.veldavan.chipsmanager.ChipsLayoutManager
import com.veltalio.doashot.R

class ViewUtils2 {

    companion object {
        // Starts the animation on the view and runs the callback when it ends.
        private fun animate(view: View, anim: Animation, callback: () -> Unit) {
            // Setting the listener replaces any the animation had, so only this callback runs at
            // its end.
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) = callback()
            })
            view.startAnimation(anim)
        }

        fun showView(view: View, callback: () -> Unit) {
            // Made visible first, or the fade-in would not be drawn.
            view.visibility = View.VISIBLE
            animate(view, AnimationUtils.loadAnimation(view.context, R.anim.fade_in), callback)
        }

        // The view becomes GONE when the fade-out ends, then the callback runs.
        fun hideView(view: View, callback: () -> Unit) {
            animate(view, AnimationUtils.loadAnimation(view.context, R.anim.fade_out)) {
                view.visibility = View.GONE
                callback()
            }
        }

        fun showViewFromBottom(view: View, activity: Activity, callback: () -> Unit) {
            view.visibility = View.VISIBLE
            animate(view, AnimationUtils.loadAnimation(activity, R.anim.bottom_up), callback)
        }

        fun hideViewToBottom(view: View, activity: Activity, callback: () -> Unit) {
            // Visibility is left as it is, so hiding the view afterwards is up to the callback.
            animate(view, AnimationUtils.loadAnimation(activity, R.anim.up_bottom), callback)
        }

        /**
         * The context is not used; each call makes a fresh manager, since one layout manager
         * cannot serve two RecyclerViews.
         */
        fun getChipsLayoutManager(context: Context): RecyclerView.LayoutManager = ChipsLayoutManager()

        fun scrollHorizontalAnimation(view: View) {
            view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.right_left))
        }

        // The mode's title in its colour, then its description on the next line.
        fun getInfoMod(color: Int, title: String, text: String): CharSequence {
            val info = SpannableStringBuilder(title)
            // The span covers the title only, and EXCLUSIVE_EXCLUSIVE keeps the appended text from
            // taking its colour: title "Classic" colours indices 0 to 6.
            info.setSpan(ForegroundColorSpan(color), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return info.append("\n").append(text)
        }

        fun toPx(dp: Int): Int = ViewUtils.dpToPx(Resources.getSystem(), dp)

        // Fades the star out and in without end; phase starts it from the other end.
        fun starAnimation(star: ImageView, phase: Boolean) {
            // Each swing between alpha 1 and 0.2 lasts 800 ms; REVERSE with INFINITE plays it back
            // and forth until another animation replaces it.
            val twinkle = if (phase) AlphaAnimation(1f, 0.2f) else AlphaAnimation(0.2f, 1f)
            twinkle.duration = 800
            twinkle.repeatMode = Animation.REVERSE
            twinkle.repeatCount = Animation.INFINITE
            star.startAnimation(twinkle)
        }
    }
}
