/*
 * Shows an area's device data on a keep-awake screen split into four DeviceSingleFragment slots.
 * Callers start it through go with an area name and id. onCreate reads those extras, hides all
 * four fragments, and then observes groupDeviceLiveData on the shared DeviceViewModel. Each
 * emitted list reveals and refreshes one fragment per entry, in list order. The area id is handed
 * to the view model last, after the observer is registered.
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

class DeviceShowFourActivity : AppCompatActivity(){
    private lateinit var title:String
    private lateinit var id:String
    private val fragments = ArrayList<DeviceSingleFragment>()
    private val deviceViewModel by lazy { DeviceViewModel.get() }
    private lateinit var sdf:SimpleDateFormat

    companion object {
        val AREA_NAME = "title"
        val AREA_ID = "id"
        fun go(context:Context,areaName: String,id:String){
            val intent = Intent(context,DeviceShowFourActivity::class.java)
            intent.putExtra(AREA_NAME,areaName)
            intent.putExtra(AREA_ID,id)
            context.startActivity(intent)
        }
    }
    private fun parse(){
        // A missing extra becomes an empty string, so both lateinit fields are set before
        // initTitle and setAreaId read them.
        title = intent.getStringExtra(AREA_NAME) ?: ""
        id = intent.getStringExtra(AREA_ID) ?: ""
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_device_four_show)
        // Order matters: parse must run before initTitle and setAreaId, and initFragment must fill
        // the list before the observer in initEvent walks it.
        init()
        parse()
        initTitle()
        initFragment()
        initEvent()
        deviceViewModel.setAreaId(id)
    }
    private fun initFragment(){
         // Each cast throws if the layout has no DeviceSingleFragment under that id.
         fragments.add(supportFragmentManager.findFragmentById(R.id.oneFragment) as DeviceSingleFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.twoFragment) as DeviceSingleFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.threeFragment) as DeviceSingleFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.fourFragment) as DeviceSingleFragment)

        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until fragments.size){
            transaction.hide(fragments[i])
        }
        transaction.commit()
    }
    private fun initEvent(){
        findViewById<LinearLayout>(R.id.backLine).setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
        findViewById<LinearLayout>(R.id.backLine).setOnClickListener {
            finish()
        }
        deviceViewModel.groupDeviceLiveData.observe(this, Observer {
            val transaction = supportFragmentManager.beginTransaction()
            for (i in 0 until fragments.size){
                val fragment = fragments[i]
                // Entry i goes to fragment i; for example, a list of two entries shows and
                // refreshes the first two fragments and leaves the other two untouched in this
                // pass.
                if(i < it.size){
                    transaction.show(fragment)
                    fragment.refresh(it[i])
                }
            }
            transaction.commit()
        })
    }
    private fun initTitle(){
        findViewById<GradientTextView>(R.id.areaNameTv).text = title
    }
    private fun init(){
        sdf = SimpleDateFormat("yyyy-MM-dd#HH:mm:ss")
    }
}
