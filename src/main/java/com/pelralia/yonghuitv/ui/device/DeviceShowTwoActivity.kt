/*
 * Same area screen as the three-panel variant, but with two fragment slots from
 * activity_device_two_show. Extras are read first, then the title is set and both fragments are
 * hidden. Next the observer is attached, and setAreaId(id) is called last. Each emitted group list
 * reveals and refreshes the fragment at the matching index.
 */
package com.pelralia.yonghuitv.ui.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.model.DeviceViewModel
import com.pelralia.yonghuitv.ui.view.GradientTextView
import java.text.SimpleDateFormat

/**
 * 详情 - 按区域列出
 */
class DeviceShowTwoActivity : AppCompatActivity() {
    private val deviceViewModel: DeviceViewModel by lazy { DeviceViewModel.get() }

    private var sdf: SimpleDateFormat? = null //用来处理时间

    private lateinit var title: String
    private lateinit var id: String
    /**
     * Holds oneFragment and twoFragment in that order, and the index decides which group each one
     * receives.
     */
    private val fragments = ArrayList<DeviceSingleFragment>()

    companion object {
        // Intent keys shared by go() and parse(). Only this class can reassign them.
        var AREA_NAME = "title"
            private set
        var AREA_ID = "id"
            private set

        fun go(context: Context, areaName: String, id: String) {
            val intent = Intent(context, DeviceShowTwoActivity::class.java)
            intent.putExtra(AREA_NAME, areaName)
            intent.putExtra(AREA_ID, id)
            context.startActivity(intent)
        }
    }

    private fun parse() {
        // Both lateinit fields always get a value, and an absent extra becomes "".
        title = intent.getStringExtra(AREA_NAME) ?: ""
        id = intent.getStringExtra(AREA_ID) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_device_two_show)
        init()
        // title and id must be set here before initTitle and setAreaId use them.
        parse()
        initTitle()
        initFragment()  //fragment 处理
        initEvent()
        deviceViewModel.setAreaId(id)  //获取指定区域id的下面设备
    }

    private fun initFragment() {
        // Throws ClassCastException if the container is missing or holds a different fragment
        // class.
        fragments.add(supportFragmentManager.findFragmentById(R.id.oneFragment) as DeviceSingleFragment)
        fragments.add(supportFragmentManager.findFragmentById(R.id.twoFragment) as DeviceSingleFragment)

        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0 until fragments.size) {
            // Hidden in one committed transaction, so neither slot shows until data arrives.
            transaction.hide(fragments[i])
        }
        transaction.commit()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.backLine).apply {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        }.let {
            it.setOnClickListener {
                finish()
            }
        }
        deviceViewModel.groupDeviceLiveData.observe(this, Observer {//监听所有设备
            //页面有变化时设备列表同时刷新
            val transaction = supportFragmentManager.beginTransaction()
            for (i in 0 until fragments.size) {
                val fragment = fragments[i]
                // Guards the list index. A single group shows only fragment 0, and groups past the
                // second are not displayed.
                if (i < it.size) {
                    transaction.show(fragment)
                    fragment.refresh(it[i])     //子页面刷新
                }
            }
            transaction.commit()
        })
    }

    private fun initTitle() {
        findViewById<GradientTextView>(R.id.areaNameTv).text = title
    }

    private fun init() {
        sdf = SimpleDateFormat("yyyy-MM-dd" + "#HH:mm:ss")
    }
}
