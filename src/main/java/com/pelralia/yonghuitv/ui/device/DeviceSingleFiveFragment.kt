/*
 * Shows one device's name, temperature, cooling, fan and defrost status, alarm state and a
 * temperature chart. onCreateView binds the views once, and refresh stores the given DeviceBean
 * and writes it into those views, so refresh must only run after the view exists. onResume repeats
 * refresh with the stored bean, and onStop cancels the alarm timer. When there are alarms, a Timer
 * thread posts to the handler every 3 seconds, and each posted block uses count to show the next
 * alarm message.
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
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class DeviceSingleFiveFragment: BaseFragment(){

    /**
     * Index of the next alarm message to show; it is read and advanced only inside handler posts.
     */
    var count = 0
    private var handler = Handler()
    /**
     * Created only when a bean has alarms, so isInitialized is checked before each cancel.
     */
    private lateinit var timer:Timer
    /**
     * Kept so onResume can redraw the last bean when the fragment comes back.
     */
    private var showDataBean: DeviceBean? = null//传递过来的需要显示的数据
    private lateinit var deviceNameTv:TextView
    private lateinit var temperatureTv:TextView     //设备温度
    private lateinit var isRefrigerationImg:ImageView     //是否制冷
    private lateinit var isFanImg:ImageView         //是否风扇在运行
    private lateinit var isDefrostingImg:ImageView         //是否化霜中
    private lateinit var deviceErrorMsgTv:TextView         //设备错误信息
    private lateinit var deviceErrorImg:ImageView   //设备出错

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = layoutInflater.inflate(R.layout.fragment_device_five_single, container, false)

        deviceNameTv = mView.findViewById(R.id.deviceNameTv)
        temperatureTv = mView.findViewById(R.id.temperatureTv)
        isRefrigerationImg = mView.findViewById(R.id.isRefrigerationImg)
        isFanImg = mView.findViewById(R.id.isFanImg)
        isDefrostingImg = mView.findViewById(R.id.isDefrostingImg)
        deviceErrorMsgTv = mView.findViewById(R.id.deviceErrorMsgTv)
        deviceErrorImg = mView.findViewById(R.id.deviceErrorImg)

        return mView
    }

    /**
     * 生命周期 OnResume,如果有数据来就执行刷新
     */
    override fun onResume() {
        super.onResume()
        showDataBean?.let {
            refresh(it)
        }
    }

    /**
     * Cancelling here stops text updates while the fragment is stopped; onResume starts a new
     * timer through refresh.
     */
    override fun onStop() {
        super.onStop()
        if(this::timer.isInitialized)
            timer.cancel()
    }
    /**
     * 传递所需显示的数据并刷新界面
     */
    fun refresh(bean: DeviceBean) {
        showDataBean = bean
        // A cancelled Timer cannot schedule again, so the old one is stopped here and a new one is
        // built below; resetting count makes the new list start at its first alarm.
        if(this::timer.isInitialized){
            timer.cancel()
            count = 0
        }

        deviceNameTv.text = bean.deviceName
        temperatureTv.text = bean.temperature.toString()
        isRefrigerationImg.setImageResource(if(bean.isRefrigeration) coolIngOn else coolIngOff)
        isFanImg.setImageResource(if(bean.isFan) fanOn else fanOff)
        isDefrostingImg.setImageResource(if(bean.isDefrosting) defreezingOn else defreezingOff)
        //当alarm_list不为空时，说明有报警信息，则展示每3秒滚动一个的效果
        if (!bean.alarmList.isNullOrEmpty()) {
            // The size is read once, when this bean's timer is set up.
            var errorMsgCount = bean.alarmList.size
            timer = Timer()
            // The first message appears at once (delay 0), then a new one every 3000 ms.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the timer's own thread, so the TextView update is
                    // posted to the handler.
                    handler.post {
                        // With three alarms, count goes 0, 1, 2 and then wraps to 0, so the
                        // messages repeat in order every 9 seconds.
                        deviceErrorMsgTv.text = bean.alarmList[count % errorMsgCount]
                        count++
                        if (count % errorMsgCount == 0) {
                            count = 0
                        }
                    }
                }
            }, 0, 3000)
            deviceErrorImg.setImageResource(runingError)
        }else{
            // With no alarms, no timer is started, and any earlier timer was already cancelled
            // above.
            deviceErrorMsgTv.text = resources.getString(R.string.runing_state_normal)
            deviceErrorImg.setImageResource(runingNormal)
        }

        Log.e("device name",bean.deviceName)
        view!!.findViewById<FormView2>(R.id.formViewz).xSpaceNum = 7
        // Each temperature point becomes a chart point made of its temperature and its time as a
        // Long.
        view!!.findViewById<FormView2>(R.id.formViewz).changeData(bean.temperaturePointList.map {
            FormView2.PointData(it.temperature,it.time.toLong())} as ArrayList<FormView2.PointData>)
    }

    /**
     * Drawable resource IDs, chosen in refresh by each of the bean's boolean flags.
     */
    companion object {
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
