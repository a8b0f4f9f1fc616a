/*
 * Shows up to five device groups for one area, each in a fixed fragment slot from the layout. go()
 * starts it with the area name and id as extras. onCreate reads them, sets the title, hides all
 * five fragments and then observes groupDeviceLiveData from the DeviceViewModel. Each onResume
 * passes the area id to the view model, and each list it emits shows and refreshes the fragments
 * in slot order. initFragment must run before initEvent, because the observer indexes the filled
 * fragments list.
 */
package com.pelralia.yonghuitv.ui.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.model.DeviceViewModel
import com.pelralia.yonghuitv.ui.view.GradientTextView
import java.text.SimpleDateFormat

class DeviceShowFiveActivity : AppCompatActivity() {
    /**
     * Slots are added in the order one to five, so index i always receives list entry i.
     */
    private val fragments = ArrayList<DeviceSingleFiveFragment>()

    private lateinit var sdf : SimpleDateFormat
    private lateinit var title : String
    private lateinit var id : String

    /**
     * Obtained from DeviceViewModel.get() on first use.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        DeviceViewModel.get()
    }

    companion object {
        /**
         * The same keys are used to write the extras in go() and to read them in parse().
         */
        var AREA_NAME = "title"
            private set
        var AREA_ID = "id"
            private set

        fun go(context: Context, areaName: String, id: String) {
            val intent = Intent(context, DeviceShowFiveActivity::class.java)
            intent.putExtra(AREA_NAME, areaName)
            intent.putExtra(AREA_ID, id)
            context.startActivity(intent)
        }
    }

    private fun parse() {
        // A missing extra becomes an empty string, so the title is blank and setAreaId gets an
        // empty id.
        title = intent.getStringExtra(AREA_NAME) ?: ""
        id = intent.getStringExtra(AREA_ID) ?: ""

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_device_five_show)
        init()
        parse()
        initTitle()
        initFragment()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        // The area id is pushed again on every resume, not only when the activity is created.
        deviceViewModel.setAreaId(id)
    }

    private fun initFragment() {
        // The cast fails if a slot id is missing from the layout or holds another fragment type.
        fragments.add(supportFragmentManager.findFragmentById(R.id.oneFragment) as DeviceSingleFiveFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.twoFragment) as DeviceSingleFiveFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.threeFragment) as DeviceSingleFiveFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.fourFragment) as DeviceSingleFiveFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.fiveFragment) as DeviceSingleFiveFragment)

        // 默认不显示
        val trans = supportFragmentManager.beginTransaction()
        // All slots start hidden, so nothing shows until the first group list arrives.
        for (i in fragments.indices) {
            val fragment = fragments[i]
            trans.hide(fragment)
        }
        trans.commit()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.backLine).setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        findViewById<LinearLayout>(R.id.backLine).setOnClickListener {
            finish()
        }
        // Bound to this activity's lifecycle, so lists are only delivered while it is started.
        deviceViewModel.groupDeviceLiveData.observe(
            this,
            Observer { list ->
                val trans = supportFragmentManager.beginTransaction()
                // Entry i goes to fragment i, and entries past the fifth are ignored. Fragments past
                // the list's end are left untouched and keep their earlier visibility.
                for (i in fragments.indices) {
                    val fragment = fragments[i]
                    // On a first emission of three groups, slots 0 to 2 are shown and refreshed,
                    // while slots 3 and 4 stay hidden from initFragment.
                    if (i < list.size) {
                        trans.show(fragment)
                        fragment.refresh(list[i])
                    }
                }
                trans.commit()
            }
        )

    }

    private fun initTitle() {
        findViewById<GradientTextView>(R.id.areaNameTv).apply {
            text = title

        }
    }

    private fun init() {
        sdf = SimpleDateFormat("yyyy-MM-dd#HH:mm:ss")
    }
}
