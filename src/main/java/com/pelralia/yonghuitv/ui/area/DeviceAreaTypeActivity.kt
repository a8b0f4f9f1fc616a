/*
 * Shows the user's device areas in a two-row, horizontally scrolling grid, and opens one of five
 * device screens for the area the user picks. The grid's contents come from AreaModel's group
 * LiveData, which is pushed into the adapter. On every resume the screen schedules background work
 * and checks for an app update, and a progress dialog follows any download the user accepts.
 * Logging out clears the token, stops the background work, empties the local device tables and
 * returns to the login screen.
 */
package com.pelralia.yonghuitv.ui.area

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.bean.AreaBean
import com.pelralia.yonghuitv.model.AreaModel
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.db.YongHuiTVDataBase
import com.pelralia.yonghuitv.model.db.dao.DeviceGroupDao
import com.pelralia.yonghuitv.model.update.UpdateModel
import com.pelralia.yonghuitv.model.work.YongHuiWorkerManager
import com.pelralia.yonghuitv.ui.device.DeviceShowFiveActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowFourActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowOneActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowThreeActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowTwoActivity
import com.pelralia.yonghuitv.ui.login.LoginActivity

import kotlinx.android.synthetic.main.activity_device_area_type.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeviceAreaTypeActivity : AppCompatActivity() {

    private lateinit var deviceAreaAdapter: DeviceAreaAdapter

    private val areaModel: AreaModel by lazy {
        ViewModelProviders.of(this).get(AreaModel::class.java)
    }

    private val outloginFragment: OutLoginDialogFragment by lazy {
        OutLoginDialogFragment()
    }

    private val updateModel: UpdateModel by lazy {
        ViewModelProviders.of(this).get(UpdateModel::class.java)
    }

    /**
     * Non-cancelable horizontal dialog shown once the user accepts an update; the progress
     * LiveData drives it and the completed LiveData dismisses it.
     */
    private val pd: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setMessage(getString(R.string.loading))
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_device_area_type)

        deviceAreaAdapter = DeviceAreaAdapter(this)
        // The adapter must be created before observing, because a value already held by the
        // LiveData is delivered as soon as the activity is started.
        areaModel.groupLiveData.observe(this, Observer {
            deviceAreaAdapter.update(it)
        })

        initTitleBar()
        initRecycler()
        //更新
        initUpdate()
    }

    private fun initUpdate() {
        updateModel.updateInfo.observe(this, Observer {
            // Offered only when an update is needed and the user has not chosen to ignore updates;
            // logging out resets that ignore flag, so the next login is offered the update again.
            if (it.needUpdate() && !SPKey.ignoreUpdate){
                //需要更新
                UpdateDialog(this){
                    //更新
                    pd.show()
                    updateModel.downLoad(this)
                }.show()
            }
        })
        updateModel.progress.observe(this, Observer {
            // A null progress value is drawn as 0.
            pd.setProgress(it?:0)
        })
        updateModel.completed.observe(this, Observer {
            pd.dismiss()
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs after a 1000 ms delay on every resume, so returning from a device screen calls
        // startWork again.
        Handler().postDelayed({
            YongHuiWorkerManager.get().startWork(applicationContext)
        },1000L)
        //检测更新
        updateModel.check()
    }

    private fun initRecycler() {
        // Two rows laid out sideways; requesting focus here lets key navigation start inside the
        // list.
        deviceAreaList.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false)
        deviceAreaList.adapter = deviceAreaAdapter
        deviceAreaList.addItemDecoration(SpacesItemDecoration())
        deviceAreaList.requestFocus()
        deviceAreaAdapter.itemClickListener = object: DeviceAreaAdapter.ItemClickListener{
            override fun onClick(item: AreaBean) {
                // Only counts 1 to 5 open a screen; an area with deviceNum 0 or 6 matches no
                // branch, and clicking it does nothing.
                when(item.deviceNum){
                    1 -> {
                        DeviceShowOneActivity.go(this@DeviceAreaTypeActivity, item.areaName, item.id)
                    }
                    2 -> {
                        DeviceShowTwoActivity.go(this@DeviceAreaTypeActivity, item.areaName, item.id)
                    }
                    3 -> {
                        DeviceShowThreeActivity.go(this@DeviceAreaTypeActivity, item.areaName, item.id)
                    }
                    4 -> {
                        DeviceShowFourActivity.go(this@DeviceAreaTypeActivity, item.areaName, item.id)
                    }
                    5 -> {
                        DeviceShowFiveActivity.go(this@DeviceAreaTypeActivity, item.areaName, item.id)
                    }
                }
            }
        }
    }

    private fun initTitleBar() {
        // The selected state follows focus, so the title's right area appears highlighted only
        // while it holds focus.
        titleRightRel.setOnFocusChangeListener { view, b ->
            view.isSelected = b
        }
        titleRightRel.setOnClickListener {
            showDialog(this)
        }
        userNameTv.text = SPKey.USERNAME
        openOffImg.setImageResource(R.drawable.common_icon_arrow_down)
    }

    private fun showDialog(activity: DeviceAreaTypeActivity) {
        // The same lazily created fragment is reused, and its listener is set again each time the
        // dialog opens.
        outloginFragment.myClickListener = object: OutLoginDialogFragment.IMyClickListener{
            override fun about() {
                startActivity(Intent(this@DeviceAreaTypeActivity, AboutActivity::class.java))
            }

            override fun outlogin() {
                val ft = supportFragmentManager.beginTransaction()
                //移除之前的Fragment
                outloginFragment.dismiss()
                ft.commit()
                //系统退出退出登陆
                SPKey.TOKEN = ""
                YongHuiWorkerManager.get().stopWork()
                //清空数据库
                YongHuiTVDataBase.get(this@DeviceAreaTypeActivity).deviceGroupDao().clearAll()
                //清空忽略升级的标志
                SPKey.ignoreUpdate = false
                startActivity(Intent(activity, LoginActivity::class.java))
                finish()
            }
        }
        outloginFragment.show(supportFragmentManager, "OUT_LOGIN")
    }

    /**
     * Clears the temp, device and group tables in that order inside a GlobalScope coroutine, which
     * outlives this activity after finish().
     */
    fun DeviceGroupDao.clearAll(): Job = GlobalScope.launch {
        clearTemp()
        clearDevice()
        clearGroup()
    }
}
