package com.pelralia.yonghuitv.model.work

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class YongHuiWorkerManager {

    private val isWorkStop = AtomicBoolean(false)
    private val isRunning = AtomicBoolean(false)

    /** 启动循环刷新任务，每 30 秒执行一次 */
    fun startWork(context: Context): Job = GlobalScope.launch(Dispatchers.Default) {
        // Resetting here lets a stopped manager be started again.
        isWorkStop.set(false)
        // A second startWork leaves a running loop to go on rather than waiting for it; a loop
        // that ends after such a start checks the flag again and goes on.
        while (!isWorkStop.get() && isRunning.compareAndSet(false, true)) {
            while (!isWorkStop.get()) {
                // Returns at once; a refresh longer than 30 seconds can overlap the next one.
                doWork(context)
                //循环中通过 isWorkStop.set(true) 退出循环
                //外界调用 stopWork() 方法，在阻塞期间 isWorkStop.set(true)
                for (i in 0 until 30) {
                    Thread.sleep(1000)
                    if (isWorkStop.get()) {
                        break
                    }
                }
            }
            isRunning.set(false)
        }
    }

    private fun doWork(context: Context) = GlobalScope.launch(Dispatchers.IO) {

        try {
            //刷新组别列表
            val ret = GroupRefreshWorker.getInstance(context).doWork()
            // Device lists are refreshed only after the group list was stored.
            if (ret) {
                //(定位组) 刷新设备列表
                SelectedGroupRefreshWorker.getInstance(context).doWork()
                //(非定位组) 刷新设备列表
                UnSelectedGroupRefreshWorker.getInstance(context).doWork()
            }
        } catch (e: Exception) {
            // Errors are only printed, and the loop keeps running.
            e.printStackTrace()
        }

    }

    fun stopWork() {
        isWorkStop.set(true)
    }

    companion object {
        private var instance: YongHuiWorkerManager? = null
        fun get() = run {
            if (null == instance) {
                instance = YongHuiWorkerManager()
            }
            instance ?: throw NullPointerException()
        }
    }
}
