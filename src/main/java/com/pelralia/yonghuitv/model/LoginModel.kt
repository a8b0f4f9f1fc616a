/*
 * Runs user login and publishes the result to the login screen. login sends the name and
 * MD5-hashed password straight through Retrofit, while callLogin leaves the work to
 * UserRepository, whose userInfoLiveData is observed from init until onCleared. Both paths save
 * the token to SPKey.TOKEN and post a UserBean to userInfo. Failures reach msg as text.
 */
package com.pelralia.yonghuitv.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.pelralia.yonghuitv.bean.UserBean
import com.pelralia.yonghuitv.model.http.RetrofitClient
import com.pelralia.yonghuitv.model.http.bean.Bean
import com.pelralia.yonghuitv.model.http.bean.UserInfo
import com.pelralia.yonghuitv.model.repository.UserRepository
import com.pelralia.yonghuitv.model.repository.md5
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginModel(application: Application):  AndroidViewModel(application){
    private val userRepository = UserRepository.get()

    val userInfo = MutableLiveData<UserBean>()
    val msg = MutableLiveData<String>()

    private val userInfoObserver = object :Observer<UserInfo?>{
        override fun onChanged(_userInfo: UserInfo?) {
            if (_userInfo != null) {
                // The token is saved before userInfo is posted, so an observer reacting to
                // userInfo already finds it in preferences.
                SPKey.TOKEN = _userInfo.token
                userInfo.postValue(UserBean(_userInfo.name))
            }
        }
    }

    init {
        // Both login paths end in userInfo: the repository's stored user (callLogin) and the
        // direct request (login). Null user info is ignored. The observer goes in onCleared.
        userRepository.userInfoLiveData.observeForever(userInfoObserver)
    }

    override fun onCleared() {
        userRepository.userInfoLiveData.removeObserver(userInfoObserver)
    }

    fun login(userName: String,password: String){
        RetrofitClient.service.apiUserLogin(userName,password.md5())
            .enqueue(object : Callback<Bean<UserInfo>> {
                override fun onFailure(call: Call<Bean<UserInfo>>, t: Throwable) {
                    // Retrofit calls onFailure only for transport errors or exceptions; HTTP error
                    // statuses arrive in onResponse.
                    msg.postValue("登入失败,请检查网络")
                }

                override fun onResponse(call: Call<Bean<UserInfo>>, response: Response<Bean<UserInfo>>) {
                    // body() is null when the HTTP response is unsuccessful, and then nothing is
                    // posted.
                    val data = response.body()
                    if(data != null){
                        // success is the server's own flag inside the body, separate from the HTTP
                        // status; false is reported through msg.
                        if(data.success){
                            SPKey.TOKEN = data.data.token
                            userInfo.postValue(UserBean(data.data.name))
                        }
                        else{
                            msg.postValue("登入失败,请检查账号密码")
                        }
                    }
                }
            })

    }

    fun callLogin(){
        userRepository.callLogin()
    }

}
