/*
 * Shows one refrigeration device's status: name, temperature, icons for cooling, fan and
 * defrosting, an alarm indicator and a temperature chart. refresh(bean) fills every view, keeps
 * the bean for onResume to redraw, and rotates alarm texts with a Timer that posts to a Handler
 * every three seconds. onStop cancels that Timer and onResume starts a fresh one through refresh.
 */
package com.pelralia.yonghuitv.ui.device

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.base.BaseFragment
import com.pelralia.yonghuitv.bean.DeviceBean
import com.pelralia.yonghuitv.ui.view.FormView2
import java.util.Timer
import java.util.TimerTask

class DeviceSingleFragment : BaseFragment() {
    /**
     * The bean from the last refresh call; it stays null until refresh runs, so onResume draws
     * nothing before then.
     */
    private var showDataBean: DeviceBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = layoutInflater.inflate(R.layout.fragment_device_single, container, false)
        deviceNameTv = view.findViewById(R.id.deviceNameTv)
        temperatureTv = view.findViewById(R.id.temperatureTv)
        isRefrigerationImg = view.findViewById(R.id.isRefrigerationImg)
        isFanImg = view.findViewById(R.id.isFanImg)
        isDefrostingImg = view.findViewById(R.id.isDefrostingImg)
        deviceErrorMsgTv = view.findViewById(R.id.deviceErrorMsgTv)
        deviceErrorImg = view.findViewById(R.id.deviceErrorImg)


        return view
    }

    override fun onResume() {
        super.onResume()
        showDataBean?.let {
            refresh(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // The timer is only assigned when a bean has alarms, so this check avoids touching an
        // uninitialized lateinit.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
    }

    // 轮播告警信息时的当前序号
    var count: Int = 0
    private lateinit var deviceNameTv: TextView
    private lateinit var temperatureTv: TextView
    private lateinit var isRefrigerationImg: ImageView
    private lateinit var isFanImg: ImageView
    private lateinit var isDefrostingImg: ImageView
    private lateinit var deviceErrorMsgTv: TextView
    private lateinit var deviceErrorImg: ImageView
    private lateinit var timer: Timer
    private var handler: Handler = Handler()

    /**
     * The views must already be bound by onCreateView, since the lateinit fields and view!! below
     * fail otherwise.
     */
    fun refresh(bean: DeviceBean) {
        showDataBean = bean
        // The old rotation is stopped and the index reset, so two timers never write the same
        // TextView.
        if (this::timer.isInitialized) {
            timer.cancel()
            count = 0
        }
        deviceNameTv.text = bean.deviceName
        temperatureTv.text = bean.temperature.toString()
        isRefrigerationImg.setImageResource(if (bean.isRefrigeration) coolIngOn else coolIngOff)
        isFanImg.setImageResource(if (bean.isFan) fanOn else fanOff)
        isDefrostingImg.setImageResource(if (bean.isDefrosting) defreezingOn else defreezingOff)
        if (!bean.alarmList.isEmpty()) {
            var errorMsgCount = bean.alarmList.size
            timer = Timer()
            // The first run happens at once and then every 3000 ms; the task runs on the Timer's
            // thread, so it posts the text change to the handler.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(object : Runnable {
                        override fun run() {
                            // With 3 alarms, count goes 0→1 showing item 0, then 1→2 showing item
                            // 1, then 2→3 showing item 2; 3 % 3 == 0 resets it to 0.
                            deviceErrorMsgTv.text = bean.alarmList[count++ % errorMsgCount]

                            if (count % errorMsgCount == 0)
                                count = 0
                        }
                    })
                }
            }, 0, 3000)
            deviceErrorImg.setImageResource(runingError)
        } else {
            deviceErrorMsgTv.text = resources.getString(R.string.runing_state_normal)
            deviceErrorImg.setImageResource(runingNormal)
        }
        Log.e("device name", bean.deviceName)
        // The chart is given 7 x-axis spaces before its data is set.
        view!!.findViewById<FormView2>(R.id.formViewz).also {
            it.xSpaceNum = 7
        }
        view!!.findViewById<FormView2>(R.id.formViewz).also {
            //联调temperature 有小数
            //记得局部变量，不要全局
            val temperatureData = arrayListOf<FormView2.PointData>()
            // Each point keeps its temperature and turns its time into a Long for the chart.
            for (temperPoint in bean.temperaturePointList) {
                val pointData = FormView2.PointData(temperPoint.temperature, temperPoint.time.toLong())
                temperatureData.add(pointData)
            }
            it.changeData(temperatureData)

        }
    }


    /**
     * Drawable ids for the on and off states of each status icon.
     */
    companion object {
        /*
        *  图片
        * */
        private var coolIngOn = R.drawable.device_icon_cooling_on
        private var coolIngOff = R.drawable.device_icon_cooling_off
        private var fanOn = R.drawable.device_icon_fan_on
        private var fanOff = R.drawable.device_icon_fan_off
        private var defreezingOn = R.drawable.device_icon_defreezing_on
        private var defreezingOff = R.drawable.device_icon_defreezing_off
        private var runingNormal = R.drawable.device_icon_alarm_off
        private var runingError = R.drawable.device_icon_alarm_on

    }
}
