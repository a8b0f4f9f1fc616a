/*
 * Shows a fixed version label and runs an update check through UpdateModel's LiveData. Clicking
 * check calls check(); when updateInfo reports needUpdate, an UpdateDialog opens, and its callback
 * shows a progress dialog and starts downLoad. Progress values fill the bar, and completed
 * dismisses the dialog.
 */
package com.pelralia.yonghuitv.ui.area

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.model.update.UpdateModel

class AboutActivity : AppCompatActivity() {

    /**
     * ViewModelProviders scopes the model to this activity, so it outlives configuration changes.
     */
    private val updateModel by lazy {
        ViewModelProviders.of(this).get(UpdateModel::class.java)
    }

    /**
     * Not cancelable, so the dialog stays up until completed fires; the horizontal style is needed
     * for the progress values to show.
     */
    private val pd by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.loading))
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.version).text = "Version 1.0.8"
        initUpdate()
    }

    private fun initUpdate() {
        findViewById<TextView>(R.id.check).run {
            // Copies focus into the selected state so a selector background can highlight the
            // focused view.
            setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
            setOnClickListener {
                updateModel.check()
            }
        }
        updateModel.updateInfo.observe(this, Observer {
            if (it.needUpdate()) {
                UpdateDialog(this) {
                    pd.show()
                    updateModel.downLoad(this)
                }.show()
            }
        })
        updateModel.progress.observe(this, Observer {
            // A null progress value is shown as 0.
            pd.progress = it ?: 0
        })
        updateModel.completed.observe(this, Observer {
            pd.dismiss()
        })
    }
}
