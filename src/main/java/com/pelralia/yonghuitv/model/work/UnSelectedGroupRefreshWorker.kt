/*
 * Refreshes the device lists of every stored group except the one saved as SELECTED_GROUP_ID, each
 * through the inherited deal step, leaving that group to SelectedGroupRefreshWorker.
 */
package com.pelralia.yonghuitv.model.work

import android.content.Context

import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.http.RetrofitClient

import java.io.IOException

class UnSelectedGroupRefreshWorker(context: Context): YongHuiWorker(context) {

    /** 运行任务
     * @return true:(非定位组)刷新设备列表成功 false:(非定位组)刷新设备列表失败
     */
    @Throws(IOException::class)
    override fun doWork(): Boolean {

        val service = RetrofitClient.service

        val list = dao.queryGroupList()

        // Every non-skipped group is refreshed; true when at least one of them was.
        var refreshed = false
        for (group in list) {
            //非定位组别才进行刷新
            if (group.id != SPKey.SELECTED_GROUP_ID) {
                // A null body just skips that group, but an IOException from any request ends the
                // whole loop.
                val response = service.apiDeviceDevices(SPKey.TOKEN, group.id).execute()
                val bean = response.body()
                if (bean != null) {
                    // deal sits before the || so it still runs after an earlier group succeeded;
                    // results false, true, false give true.
                    refreshed = deal(bean, group.id) || refreshed
                }
            }
        }

        return refreshed
    }

    companion object {
        private var instance: UnSelectedGroupRefreshWorker? = null
        fun getInstance(context: Context) = run {
            if (instance == null) {
                instance = UnSelectedGroupRefreshWorker(context)
            }
            instance ?: throw NullPointerException()
        }
    }

}
