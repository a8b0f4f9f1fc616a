/*
 * Keeps user state for the app in one shared repository built on the Retrofit WebService. Logout
 * is driven by requests: logout() posts a value, a switchMap turns each value into a new
 * apiUserLogout call with the stored token, and userLogoutLiveData gives the result through get,
 * along with msg and a logout-failure text.
 */
package com.pelralia.yonghuitv.model.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.http.RetrofitClient
import com.pelralia.yonghuitv.model.http.WebService
import com.pelralia.yonghuitv.model.http.bean.UserInfo

class UserRepository (val service: WebService) {

    private val userLoginData = MutableLiveData<UserLogin>()
    /**
     * Starts as a no-op; it runs each time a logout request is built and whenever callLogin is
     * called.
     */
    private var syncCall: () -> Unit = {}
    private val msg = MutableLiveData<String>()

    fun login(userName: String, password: String) {
        Log.i("login", userName)
    }

    private class UserLogin(val userName: String, val password: String)

    /*
     公共区
     */

    private val userInfo = MutableLiveData<UserInfo>()//用户数据

    /**
     * 当前用户
     */
    val userInfoLiveData: LiveData<UserInfo>
        get() {
            return userInfo
        }

    val MSG: LiveData<String>
        get() {
            return msg
        }


    /**
     * 登出
     */
    private val userLogoutSingle = MutableLiveData<Any>()
    /**
     * switchMap only watches userLogoutSingle while logoutSingle has an active observer, so a
     * logout posted with nobody observing userLogoutLiveData is not sent until an observer
     * attaches.
     */
    private val logoutSingle = Transformations.switchMap(userLogoutSingle) {
        // A LiveDataR sends its request only when started.
        service.apiUserLogout(SPKey.TOKEN).apply { syncCall() }
    }

    val userLogoutLiveData: LiveData<Any?>
        get() {
            return logoutSingle.get(msg, "登出失败")
        }

    /**
     * 登出
     */
    fun logout() {
        // The 0 is never read; only its arrival triggers a new request, and several posts made
        // before the main thread runs collapse into one.
        userLogoutSingle.postValue(0)
    }

    /**
     * 执行回调
     */
    fun callLogin() {
        syncCall()
    }


    /*
     单例区
     */

    companion object {
        private var instance: UserRepository? = null
        fun get(): UserRepository {
            // Built with RetrofitClient.service on the first call, then the same instance is
            // returned.
            if (instance == null) instance = UserRepository(RetrofitClient.service)
            return instance!!
        }
    }


}
