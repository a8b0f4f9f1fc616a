/*
 * Turns device groups into AreaBean rows for the area screen and relays logout. Group entities
 * from DeviceRepository reach groupLiveData through an observer added in init and removed in
 * onCleared. logoutLiveData clears device data only while something observes it, because
 * Transformations.map runs its function only for an active LiveData.
 */
package com.pelralia.yonghuitv.model

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.pelralia.yonghuitv.bean.AreaBean
import com.pelralia.yonghuitv.model.db.entity.GroupEntity
import com.pelralia.yonghuitv.model.repository.DeviceRepository
import com.pelralia.yonghuitv.model.repository.UserRepository

class AreaModel(application: Application): AndroidViewModel(application){
    private val deviceRepository = DeviceRepository.get( application)
    private val userRepository = UserRepository.get()
    /**
     * The clear runs once per logout emission, and the emitted value passes through unchanged.
     */
    val logoutLiveData: LiveData<Any> = Transformations.map(userRepository.userLogoutLiveData) {
        deviceRepository.logoutClear()
        it
    }

    val groupLiveData = MutableLiveData<List<AreaBean>>()


    private val groupObserver = Observer<List<GroupEntity>> {
        Log.i("device area", it.size.toString())
        // If several posts arrive before the main thread runs them, only the last list is
        // delivered.
        groupLiveData.postValue(it.map { v->
            AreaBean(v.groupName,v.count,v.id)
        })

    }

    init {
        // Registered without a lifecycle owner, and removed in onCleared. postValue lets the
        // repository emit from any thread.
        deviceRepository.getGroupList().observeForever(groupObserver)
    }

    override fun onCleared() {
        deviceRepository.getGroupList().removeObserver(groupObserver)
    }

    fun logOut(){
        userRepository.logout()
    }
}
