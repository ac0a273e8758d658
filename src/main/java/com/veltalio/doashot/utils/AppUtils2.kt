/*
 * Shows a neutral alert that cannot be cancelled, using an ImmersiveDialog. The dialog is given
 * the alert_neutral layout and shown first. After that, its btn_ok, title and message views are
 * looked up on the dialog and filled in. Because the dialog cannot be cancelled, the user leaves
 * it through the button, which then runs the caller's callback.
 */
package com.veltalio.doashot.utils

import android.view.View
import android.widget.TextView
import com.veltalio.doashot.R
import com.veltalio.doashot.immersive.ImmersiveDialog

class AppUtils2 {

    companion object{
        fun showNeutralDialog(immersiveDialog: ImmersiveDialog, title:String, message:String, buttonText:String, callback: View.OnClickListener){
            immersiveDialog
                .setLayout(R.layout.alert_neutral)
                .setCancelable(false)
                .show()

            // Dismisses before forwarding the click, so callback need not close the dialog.
            immersiveDialog.findViewById<View>(R.id.btn_ok)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        immersiveDialog.dismiss()
                        callback.onClick(v)
                    }
                })

            // btn_ok serves both as the click target above and as the TextView that shows
            // buttonText.
            immersiveDialog.findViewById<TextView>(R.id.btn_ok).text = buttonText
            immersiveDialog.findViewById<TextView>(R.id.title).text = title
            immersiveDialog.findViewById<TextView>(R.id.message).text = message


        }
    }

}
