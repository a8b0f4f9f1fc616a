/*
 * Decides which Retrofit service methods get a LiveDataCallAdapter: only a parameterized LiveDataR
 * return type qualifies, and any other type returns null so Retrofit tries other factories.
 */
package com.pelralia.livedatar

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type?,
        annotations: Array<out Annotation>?,
        retrofit: Retrofit?
    ): CallAdapter<*, *>? {
        if (returnType !is ParameterizedType) {
            return null
        }

        if (getRawType(returnType) != LiveDataR::class.java) {
            return null
        }

        // For a method returning LiveDataR<UserBean>, this gives UserBean as the body type.
        val type = getParameterUpperBound(0, returnType)

        return LiveDataCallAdapter<Any>(type)
    }
}
