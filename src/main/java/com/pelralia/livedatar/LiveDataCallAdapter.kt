/*
 * Wraps each Retrofit Call in a LiveDataR and reports the stored type as the body type to convert.
 */
package com.pelralia.livedatar

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class LiveDataCallAdapter<R>(var type: Type) : CallAdapter<R, LiveDataR<R>> {

    override fun responseType(): Type {
        return type
    }

    override fun adapt(callR: Call<R>): LiveDataR<R> {
        return LiveDataR(callR)
    }

}
