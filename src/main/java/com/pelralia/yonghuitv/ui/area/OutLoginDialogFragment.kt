/*
 * Shows a full-screen, see-through dialog with two text buttons, about and log out, and passes
 * their clicks to a listener the host may set. The style is set in onCreate, the layout is
 * inflated in onCreateView and the buttons are wired in onViewCreated. Each onResume stretches the
 * window to fill the screen. If myClickListener is null when a button is clicked, nothing happens.
 */
package com.pelralia.yonghuitv.ui.area

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.pelralia.yonghuitv.R

class OutLoginDialogFragment : DialogFragment() {

    private lateinit var rootView: View

    var myClickListener: IMyClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Panel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_dialog_outlogin, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val aboutTv = view.findViewById<TextView>(R.id.aboutTv)
        // Copying focus into the selected state lets the layout's selector highlight whichever
        // button a D-pad or remote has focused.
        aboutTv.setOnFocusChangeListener { view, hasFocus ->
            view.isSelected = hasFocus
        }
        aboutTv.setOnClickListener {
            myClickListener?.about()
        }

        val outLoginTv = view.findViewById<TextView>(R.id.outLoginTv)
        outLoginTv.setOnFocusChangeListener { view, hasFocus ->
            view.isSelected = hasFocus
        }
        outLoginTv.setOnClickListener {
            myClickListener?.outlogin()
        }
    }


    override fun onResume() {
        super.onResume()
        // The dialog window is only resized here, once it exists; dialog!! and window!! throw if
        // either is null.
        val window = dialog!!.window
        val attributes = window!!.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT// 设置dialog的宽度为当前手机屏幕的宽度
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    /**
     * The host implements this to act on the two buttons; the dialog itself never dismisses on
     * either click.
     */
    interface IMyClickListener {
        fun outlogin()

        fun about()
    }
}
