package com.pelralia.yonghuitv.model.http

import com.pelralia.livedatar.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    // The system property yonghuitv.api.url points the app at another server, such as the stand-in.
    private val BASE_URL = System.getProperty("yonghuitv.api.url", "http://api.example")

    val service : WebService = createClient()

    private fun createClient() : WebService {

        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // request bodies carry the login password, so they are not logged
                    level = HttpLoggingInterceptor.Level.BASIC
                })
                .build()


        val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .client(okHttpClient)
                .build()

        return retrofit.create(WebService::class.java)

    }

}
