/*
 * Exposes a Retrofit call as LiveData of Result: syncCall starts a request unless one is already
 * running, and the enqueue callbacks post success or failure, then clear the in-flight flag.
 */
package com.pelralia.livedatar

import androidx.lifecycle.LiveData

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.Result

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveDataR<T>(private val call: Call<T>) : LiveData<Result<T>>() {

    // True while a request is in flight, so only one runs at a time
    private val inFlight = AtomicBoolean(false)

    fun syncCall() {
        // Only the caller that flips the flag from false to true sends a request; calls made while
        // one runs are dropped, not queued.
        if (inFlight.compareAndSet(false, true)) {
            call()
        }
    }

    private fun call() {
        // A Retrofit Call can run only once, so each request uses a fresh clone.
        val c = call.clone()

        c.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                postValue(Result.failure(t))
                inFlight.set(false)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                // A null body, as with an error status, is posted as a failure.
                response.body()?.let {
                    postValue(Result.success(it))
                } ?: run {
                    postValue(Result.failure(Throwable("response is null")))
                }

                inFlight.set(false)
            }
        })
    }
}
