/*
 * Base for the refresh workers: it opens the app database, hands its group/device DAO to
 * subclasses, and offers deal, which rewrites one group's devices and their temperature history
 * from a server reply. Subclasses fetch and pick groups, then pass each reply to deal.
 */
package com.pelralia.yonghuitv.model.work

import android.content.Context

import com.pelralia.yonghuitv.model.db.YongHuiTVDataBase
import com.pelralia.yonghuitv.model.db.entity.DeviceEntity
import com.pelralia.yonghuitv.model.db.entity.TempEntity
import com.pelralia.yonghuitv.model.http.bean.Bean
import com.pelralia.yonghuitv.model.http.bean.Device

import java.io.IOException

abstract class YongHuiWorker(context: Context) {

    private val db = YongHuiTVDataBase.get(context)
    protected val dao = db.deviceGroupDao()

    /** 运行任务 */
    @Throws(IOException::class)
    abstract fun doWork(): Boolean

    /** 处理服务器返回数据
     * 1.清除本地旧设备列表
     * 2.插入新设备列表
     */
    protected fun deal(bean: Bean<Device>, id: String): Boolean {
        // A reply with success=false leaves the group's stored devices as they were.
        if (!bean.success) {
            return false
        } else {
            db.runInTransaction {
                // Every old device of the group is removed before any new one goes in, so devices
                // the server no longer lists vanish locally.
                dao.deleteDeviceByGroupId(id)
            }
            for (device in bean.data.devices) {
                val deviceEntity = DeviceEntity(
                    id, device.name, device.gprsCode, device.snCode,
                    device.runData.temp, device.runData.online, device.runData.state,
                    device.runData.compressor, device.runData.fan, device.runData.defrost,
                    device.runData.probe, device.runData.sensor1, device.runData.sensor2,
                    device.runData.sensor3, device.runData.sensor4, device.runData.sensor5
                )
                db.runInTransaction {
                    dao.insertDevice(deviceEntity)
                }

                val temps = device.temps
                // New readings are inserted first and then trimmed by deleteTempByCodeBeforeTime
                // with the first reading's time, so temps[0] sets the cut-off for that gprsCode
                // and snCode.
                if (temps.isNotEmpty()) {
                    db.runInTransaction {
                        dao.insertTempList(
                            temps.map { TempEntity(device.gprsCode, device.snCode, it.value, it.time) }
                        )
                    }
                    db.runInTransaction {
                        dao.deleteTempByCodeBeforeTime(device.gprsCode, device.snCode, temps[0].time)
                    }
                } else {
                    // A device with no readings still gets one row, with value 0.0 and a fixed
                    // time.
                    db.runInTransaction {
                        dao.insertTempList(
                            listOf(TempEntity(device.gprsCode, device.snCode, 0.0, 1570000000000))
                        )
                    }
                }
            }
        }
        return true
    }

}
