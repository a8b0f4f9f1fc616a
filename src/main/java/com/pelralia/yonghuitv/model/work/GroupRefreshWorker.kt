/*
 * Downloads the device group list with the saved token and, when the server reports success,
 * replaces the locally stored groups with it, returning whether that happened.
 */
package com.pelralia.yonghuitv.model.work

import android.content.Context

import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.db.entity.GroupEntity
import com.pelralia.yonghuitv.model.http.RetrofitClient

import java.io.IOException

class GroupRefreshWorker(context: Context): YongHuiWorker(context) {

    /** 运行任务
     * @return true:刷新设备组成功 false:刷新设备组失败
     */
    @Throws(IOException::class)
    override fun doWork(): Boolean {
        val response = RetrofitClient.service.apiDeviceDeviceGroup(SPKey.TOKEN).execute()
        val bean = response.body()
        // A null body, as Retrofit gives for non-2xx replies, or success=false leaves the stored
        // groups untouched.
        if (bean == null || !bean.success) {
            return false
        } else {
            //清除已请求的组别列表
            dao.clearGroup()
            //插入新请求的组别列表
            val list = bean.data.deviceGroups.map { GroupEntity(it.groupName, it.count, it.id) }
            // Clearing before inserting drops groups the server no longer lists.
            dao.insertGroupList(list)
            return true
        }
    }

    companion object {
        private var instance: GroupRefreshWorker? = null
        /**
         * Only the first caller's context builds the worker; contexts passed later are ignored.
         */
        fun getInstance(context: Context) = run {
            if (instance == null) {
                instance = GroupRefreshWorker(context)
            }
            instance ?: throw NullPointerException()
        }
    }

}
