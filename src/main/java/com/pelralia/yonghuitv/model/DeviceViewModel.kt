package com.pelralia.yonghuitv.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.pelralia.yonghuitv.bean.DeviceBean
import com.pelralia.yonghuitv.model.repository.DeviceRepository

class DeviceViewModel(application: Context): ViewModel() {

    /**
     * Process-wide instance. init must run before get, or the !! in get throws
     * NullPointerException.
     */
    companion object{
        private var instance: DeviceViewModel? = null

        fun get(): DeviceViewModel {
            return instance!!
        }

        fun init(context: Context){
            instance = DeviceViewModel(context)
        }
    }


    private val deviceRepository = DeviceRepository.get(application)
    private val groupDeviceList = deviceRepository.getGroupDeviceList()
    // Declared before init, which relays into it at once when the repository already holds a list.
    private val mutableGroupDeviceLiveData = MutableLiveData<List<DeviceBean>>()


    /**
     * Relays the repository's groupDeviceList unchanged. postValue lets it emit from any thread
     * and delivers on the main thread.
     */
    init {
        groupDeviceList.observeForever(object : Observer<List<DeviceBean>>{
            override fun onChanged(list: List<DeviceBean>) {
                mutableGroupDeviceLiveData.postValue(list)
            }
        })
    }

    val groupDeviceLiveData: LiveData<List<DeviceBean>> = mutableGroupDeviceLiveData

    /**
     * Returns nothing. Any devices for this group can reach the UI only through a LiveData.
     */
    fun setAreaId(id:String){
        // The list of the group shown before is dropped, so this group's screen never shows it.
        mutableGroupDeviceLiveData.value = emptyList()
        deviceRepository.findDeviceListByGroupId(id)
    }
}
