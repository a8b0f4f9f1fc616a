/*
 * Runs at app startup: Preference and DeviceViewModel are set up on the main thread in onCreate,
 * while crash reporting starts on a background coroutine without blocking onCreate.
 */
package com.pelralia.yonghuitv

import android.app.Application

import com.pelralia.yonghuitv.model.DeviceViewModel
import com.pelralia.yonghuitv.model.Preference
import com.tencent.bugly.crashreport.CrashReport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class APP : Application(){

    override fun onCreate() {
        super.onCreate()
        Preference.init(this)
        initCrashReport()
        DeviceViewModel.init(this)
    }

    private fun initCrashReport(){
        GlobalScope.launch(Dispatchers.Default) {
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        }
    }
}
