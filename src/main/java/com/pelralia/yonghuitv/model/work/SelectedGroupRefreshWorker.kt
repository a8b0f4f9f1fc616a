/*
 * Refreshes the device list of one group: the one saved as SELECTED_GROUP_ID, or if none is set,
 * the first stored group whose request yields a body. The rows are written by the inherited deal
 * step, whose result is returned.
 */
package com.pelralia.yonghuitv.model.work

import android.content.Context

import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.http.RetrofitClient

import java.io.IOException

class SelectedGroupRefreshWorker(context: Context): YongHuiWorker(context) {

    /** 运行任务
     * @return true:成功刷新定位组别设备列表 false:未刷新设备列表
     */
    @Throws(IOException::class)
    override fun doWork(): Boolean {

        val service = RetrofitClient.service

        if (SPKey.SELECTED_GROUP_ID == "") {

            //若未手动设置定位组别，则依次请求数据库中各组别，刷新第一个返回数据的组别
            val list = dao.queryGroupList()
            for (group in list) {
                val response = service.apiDeviceDevices(SPKey.TOKEN, group.id).execute()
                val bean = response.body()
                if (bean != null) {
                    // Stops at the first body even when deal returns false: with groups A and B, A
                    // answering success=false gives false and B is never asked.
                    return deal(bean, group.id)
                }
            }

        } else {

            //手动设置定位组别后，只刷新该组别设备列表
            val groupEntity = dao.findGroupEntity(SPKey.SELECTED_GROUP_ID)
            // A saved ID that matches no stored group sends no request and ends in false.
            groupEntity?.let {
                val response = service.apiDeviceDevices(SPKey.TOKEN, it.id).execute()
                val bean = response.body()
                if (bean != null) {
                    return deal(bean, it.id)
                }
            }
        }

        return false
    }

    companion object {
        private var instance: SelectedGroupRefreshWorker? = null
        fun getInstance(context: Context) = run {
            if (instance == null) {
                instance = SelectedGroupRefreshWorker(context)
            }
            instance ?: throw NullPointerException()
        }
    }

}
