/*
 * A RelativeLayout that scatters star images over a grid laid across its own area. The constructor
 * registers a one-time layout listener that splits the measured width into 7 cells and the height
 * into 4, storing the cell sizes in gX and gY. showStars reads those sizes, so it must run after
 * that first layout, because Random.nextInt(0, gX) needs gX above zero. Each call to showStars
 * first clears the old stars, so repeated calls replace the stars rather than adding more.
 */
package com.veltalio.doashot.immersive

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import com.veltalio.doashot.R
import com.veltalio.doashot.utils.ViewUtils2
import kotlin.random.Random

class StarsScreen(c: Context, attrs: AttributeSet?) : RelativeLayout(c ,attrs){

    private val cX = 7
    private val cY = 4

    private var gX = 0
    private var gY = 0

    private val stars = ArrayList<ImageView>()

    init {
        setGlobalLayoutListener(this){
            // For example, a width of 700 px gives gX = 100, and a height of 400 px gives gY =
            // 100.
            gX = measuredWidth / cX
            gY = measuredHeight / cY
        }
    }

    // Invokes the callback once, after the next layout pass
    private fun setGlobalLayoutListener(view: View, callback: (() -> Unit)){
        val vto = view.viewTreeObserver
        if(vto.isAlive){
            vto.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    val currentVto = view.viewTreeObserver
                    if(currentVto.isAlive) {
                        // Removing the listener makes the callback run only once. The observer is
                        // fetched again because the one captured at registration may no longer be
                        // alive.
                        currentVto.removeOnGlobalLayoutListener(this)
                    }
                    callback()
                }
            })
        }
    }


    fun showStars(){
        removeStars()

        // The ranges include both ends, so this makes 8 columns by 5 rows, which is 40 stars.
        for(x in 0..cX){
            for(y in 0..cY){
                val d = ViewUtils2.toPx(Random.nextInt(25, 50))

                val imView = ImageView(context)
                addView(imView)

                val lp = imView.layoutParams
                lp.width = d
                lp.height = d
                imView.layoutParams = lp

                // This jitters the star by up to half a cell either way around its grid point.
                // With gX = 100 and x = 2, the result falls between 150 and 249.
                imView.x = (gX * x).toFloat() + Random.nextInt(0, gX) - (gX / 2)
                imView.y = (gY * y).toFloat() + Random.nextInt(0, gY) - (gY / 2)

                imView.setImageResource(R.drawable.ic_stars)

                // Columns alternate the flag, so even columns get true and odd columns get false.
                ViewUtils2.starAnimation(imView, x % 2 == 0)
            }
        }
    }

    fun removeStars(){
        stars.clear()
        removeAllViews()
    }
}
