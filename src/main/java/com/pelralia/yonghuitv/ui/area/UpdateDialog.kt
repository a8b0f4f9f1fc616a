/*
 * Asks whether to update. The update button runs the caller's block, and the dialog stays open
 * unless that block closes it. Cancel sets SPKey.ignoreUpdate and dismisses.
 */
package com.pelralia.yonghuitv.ui.area

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.model.SPKey

class UpdateDialog(context: Context, val block: () -> Unit) :
    Dialog(context, R.style.NormalDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        findViewById<TextView>(R.id.update).apply {
            setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
            setOnClickListener {
                block()
            }
        }
        findViewById<TextView>(R.id.cancel).apply {
            setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
            setOnClickListener {
                // The flag is set before dismissing, so it is already true when the dialog closes.
                SPKey.ignoreUpdate = true
                dismiss()
            }
        }
        // Update takes the first focus, so pressing OK on a remote goes straight to updating.
        findViewById<TextView>(R.id.update).requestFocus()

    }
}
