/*
 * Serves the screens one shared store of device groups and of the devices in the group opened
 * last. Opening a group reads its devices once on IO and rebuilds them into DeviceBean rows. It
 * then moves a forever observer onto that group's live query, so later database changes rebuild
 * the rows again. Every rebuild reads each device's temperature points and runs on one
 * single-threaded dispatcher before it posts to groupDeviceListLiveData.
 */
package com.pelralia.yonghuitv.model.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.pelralia.yonghuitv.bean.DeviceBean
import com.pelralia.yonghuitv.model.db.YongHuiTVDataBase
import com.pelralia.yonghuitv.model.db.dao.DeviceGroupDao
import com.pelralia.yonghuitv.model.db.entity.DeviceEntity
import com.pelralia.yonghuitv.model.db.entity.GroupEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DeviceRepository(
    private val dao: DeviceGroupDao
) {

    private val groupListLiveData: LiveData<List<GroupEntity>>
    private val groupDeviceListLiveData = MutableLiveData<List<DeviceBean>>()

    init {
        groupListLiveData = dao.queryGroupListLiveData()
    }

    companion object{
        private var instance: DeviceRepository? = null
        /**
         * The first call builds the repository over the database's dao; later calls return that
         * same instance and ignore their argument.
         */
        fun get(application: Context):DeviceRepository {
            if (instance == null) {
                instance = DeviceRepository(
                    YongHuiTVDataBase.get(application).deviceGroupDao()
                )
            }
            return instance!!
        }
    }

    fun getGroupList(): LiveData<List<GroupEntity>> {
        return groupListLiveData
    }

    fun getGroupDeviceList(): LiveData<List<DeviceBean>> {
        return groupDeviceListLiveData
    }

    /**
     * Returns at once; the rows arrive later through getGroupDeviceList.
     */
    fun findDeviceListByGroupId(id: String) {
        findDeviceBeanById(id)
    }

    private fun findDeviceBeanById(id: String): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            val deviceList = dao.queryDeviceListByGroupId(id)
            postDeviceBeanList(deviceList)
            // Observation switches only after the one-shot rebuild is queued, so rows reach the
            // screen without waiting on the live query.
            observe(id)
        }
    }

    // Only the group opened last is observed, so its list alone reaches the screen.
    private var observedDevices: LiveData<List<DeviceEntity>>? = null
    private val devicesObserver = Observer<List<DeviceEntity>> { postDeviceBeanList(it) }

    // LiveData observers must be registered on the main thread
    private fun observe(id: String): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            observedDevices?.removeObserver(devicesObserver)
            // Every change re-runs postDeviceBeanList, which posts a fresh list.
            observedDevices = dao.queryDeviceListByGroupIdWithLiveData(id).apply {
                observeForever(devicesObserver)
            }
        }
    }

    // One rebuild at a time, in the order of the changes, so an older list never follows a newer.
    private val rebuild = Dispatchers.IO.limitedParallelism(1)

    private fun postDeviceBeanList(deviceList: List<DeviceEntity>): Job {
        return GlobalScope.launch(rebuild) {
            val list = ArrayList<DeviceBean>()
            for (deviceEntity in deviceList) {
                val pointList = dao.queryTempEntityByCode(
                    deviceEntity.gprsCode,
                    deviceEntity.snCode
                )
                // A value of 1 in compressor, fan or defrost means on, and state 0 means normal;
                // states 1 and 2 give the low- and high-temperature alarm text, and any other
                // state gives an empty label.
                list.add(
                    DeviceBean(
                        deviceEntity.name,
                        deviceEntity.temp.toFloat(),
                        deviceEntity.compressor == 1,
                        deviceEntity.fan == 1,
                        deviceEntity.defrost == 1,
                        deviceEntity.state == 0,
                        when(deviceEntity.state) {
                            1 -> "低温报警"
                            2 -> "高温报警"
                            else -> ""
                        },
                        ArrayList(pointList.reversed().map {
                            // Each device's points, matched by both gprsCode and snCode, are added
                            // in the reverse of the dao's order, with each time passed as its Long
                            // value in text.
                            DeviceBean.PointData(it.value.toFloat(),it.time.toString())
                        }),
                        makeAlarmList(deviceEntity)
                    )
                )
            }
            // postValue hands the list to the main thread; if several lists are posted before it
            // runs, only the last one is delivered.
            groupDeviceListLiveData.postValue(list)
        }
    }

    /**
     * Example: state 2, probe 1 and sensor3 1 give the high-temperature alarm, the virtual probe
     * fault and the sensor 3 fault, in that order; states 1 and 2 exclude each other.
     */
    private fun makeAlarmList(deviceEntity: DeviceEntity): List<String> {
        val list = ArrayList<String>()
        if (deviceEntity.state == 1) list.add("低温报警")
        else if (deviceEntity.state == 2) list.add("高温报警")
        if (deviceEntity.probe == 1) list.add("虚拟探头故障")
        if (deviceEntity.sensor1 == 1) list.add("传感器1故障")
        if (deviceEntity.sensor2 == 1) list.add("传感器2故障")
        if (deviceEntity.sensor3 == 1) list.add("传感器3故障")
        if (deviceEntity.sensor4 == 1) list.add("传感器4故障")
        if (deviceEntity.sensor5 == 1) list.add("传感器5故障")
        return list
    }

    /**
     * Empties the group, device and temperature tables on IO in that order; the device rows
     * already posted and the current observer stay as they are.
     */
    fun logoutClear(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            dao.clearGroup()
            dao.clearDevice()
            dao.clearTemp()
        }
    }

}
