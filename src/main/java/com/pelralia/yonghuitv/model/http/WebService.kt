/*
 * Retrofit interface for the backend's login, logout and device endpoints. POST calls send form
 * fields and GET calls send query parameters. The logout and device calls each take a token.
 * Logout returns LiveDataR through the added call adapter factory, while the others return Calls
 * to be executed or enqueued.
 */
package com.pelralia.yonghuitv.model.http

import com.pelralia.livedatar.LiveDataR
import com.pelralia.yonghuitv.model.http.bean.Bean
import com.pelralia.yonghuitv.model.http.bean.Device
import com.pelralia.yonghuitv.model.http.bean.DeviceGroup
import com.pelralia.yonghuitv.model.http.bean.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WebService {
    @POST("api/user/login")
    @FormUrlEncoded
    fun apiUserLogin(@Field("username") username: String,
                     @Field("password") password: String): Call<Bean<UserInfo>>


    @POST("api/user/logOut")
    @FormUrlEncoded
    fun apiUserLogout(@Field("token") token: String): LiveDataR<Bean<Any>>


    @GET("api/device/deviceGroups")
    fun apiDeviceDeviceGroup(@Query("token") token: String): Call<Bean<DeviceGroup>>

    /**
     * The groupId selects which group's devices are returned.
     */
    @GET("api/device/devices")
    fun apiDeviceDevices(@Query("token") token: String,
                         @Query("groupId") groupId: String): Call<Bean<Device>>
}
