/*
 * Extension helpers for the repositories: one turns a LiveData of network results into a LiveData
 * of the unwrapped payload, and the other hashes a string through MD5.encodeMD5.
 */
package com.pelralia.yonghuitv.model.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.pelralia.yonghuitv.model.http.MD5
import com.pelralia.yonghuitv.model.http.bean.Bean

// Unwraps the bean data; posts errorMsg when the server reports failure
fun <T> LiveData<Result<Bean<T>>>.get(msg: MutableLiveData<String>, errorMsg: String): LiveData<T?> {
    // A failed Result maps to null without posting any message, and a Bean whose success is false
    // maps to null as well.
    val data = Transformations.map(this) {
        var result: T? = null
        if (it.isSuccess) {
            val bean = it.getOrNull()
            if (bean != null) {
                if (bean.success) {
                    result = bean.data
                }else{
                    msg.postValue(errorMsg)
                }
            }
        }
        return@map result
    }
    return data
}

fun String.md5(): String = MD5.encodeMD5(this)
