/*
 * Single-slot version of the area device screen: it keeps the display awake, shows the area name
 * passed to go, and holds one DeviceSingleFragment that starts hidden. When groupDeviceLiveData on
 * the shared DeviceViewModel emits a non-empty list, the fragment is shown and refreshed with the
 * first entry. The area id goes to the view model after the observer is set up.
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

class DeviceShowOneActivity : AppCompatActivity(){
    private lateinit var title:String
    private lateinit var id:String
    private val fragments = ArrayList<DeviceSingleFragment>()
    private val deviceViewModel by lazy { DeviceViewModel.get() }
    private lateinit var sdf:SimpleDateFormat

    companion object {
        val AREA_NAME = "title"
        val AREA_ID = "id"
        /**
         * These extra keys are the ones parse reads, so the title and id arrive only when the
         * activity is started through this helper or with the same keys.
         */
        fun go(context:Context,areaName: String,id:String){
            val intent = Intent(context,DeviceShowOneActivity::class.java)
            intent.putExtra(AREA_NAME,areaName)
            intent.putExtra(AREA_ID,id)
            context.startActivity(intent)
        }
    }
    private fun parse(){
        title = intent.getStringExtra(AREA_NAME) ?: ""
        id = intent.getStringExtra(AREA_ID) ?: ""
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The layout must hold a DeviceSingleFragment with id oneFragment, because initFragment
        // casts the fragment found there to that type.
        setContentView(R.layout.activity_device_one_show)
        init()
        parse()
        initTitle()
        initFragment()
        initEvent()
        deviceViewModel.setAreaId(id)
    }
    private fun initFragment(){
         fragments.add(supportFragmentManager.findFragmentById(R.id.oneFragment) as DeviceSingleFragment)

        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until fragments.size){
            transaction.hide(fragments[i])
        }
        transaction.commit()
    }
    private fun initEvent(){
        // Copies focus into the selected state, so a state-based background can mark the back row
        // when it has focus.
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
                // Only index 0 exists here, so an empty list leaves the fragment hidden and any
                // entries after the first are ignored.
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
