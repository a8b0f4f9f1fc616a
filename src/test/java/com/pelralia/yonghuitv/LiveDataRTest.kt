/*
 * Checks the LiveDataR call wrapper. A request goes out only when syncCall is invoked, and each
 * answer reaches observers as a Result, either success or failure. A call repeated while one is
 * still in flight is dropped. The first test uses the app's own service against the shared server
 * and stops that server to force a network failure. The second test builds its own Retrofit with
 * an interceptor that counts sends and blocks until released, which holds the in-flight window
 * open.
 */
package com.pelralia.yonghuitv

import com.pelralia.livedatar.LiveDataCallAdapterFactory
import com.pelralia.livedatar.LiveDataR
import com.pelralia.yonghuitv.model.http.RetrofitClient
import com.pelralia.yonghuitv.model.http.bean.Bean
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class LiveDataRTest {

    interface Files {
        @GET("files/version.xml")
        fun version(): LiveDataR<Any>

        @GET("files/missing")
        fun missing(): LiveDataR<Any>
    }

    /**
     * Counts the requests that reach the interceptor. The latch holds each request there until it
     * is counted down, so the first call stays in flight.
     */
    private val sent = AtomicInteger()
    private val release = CountDownLatch(1)

    @After
    fun tearDown() = Harness.settle()

    @Before
    fun setUp() = Harness.reset()

    private fun <T> results(live: LiveDataR<T>) = mutableListOf<Result<T>>().also { list ->
        live.observeForever { list.add(it) }
    }

    @Test
    fun sendsOnSyncCallAndAnswersSuccessOrFailure() {
        val ok = RetrofitClient.service.apiUserLogout(Harness.login())
        val okResults = results(ok)
        ok.syncCall()
        Harness.waitFor("answer") { okResults.isNotEmpty() }
        assertTrue(okResults.single().getOrThrow().success)

        // Stopping the server makes the connection fail; starting it again in finally keeps the
        // later tests working.
        Harness.server.stop()
        try {
            val down = RetrofitClient.service.apiUserLogout("any")
            val downResults = results(down)
            down.syncCall()
            Harness.waitFor("failure") { downResults.isNotEmpty() }
            assertTrue(downResults.single().isFailure)
        } finally {
            Harness.server.start()
        }
    }

    @Test
    fun emptyBodyFailsAndASecondCallInFlightIsDropped() {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            sent.incrementAndGet()
            release.await()
            chain.proceed(chain.request())
        }.build()
        val files = Retrofit.Builder().baseUrl(Harness.server.url).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build().create(Files::class.java)

        val missing = files.missing()
        val answers = results(missing)
        // Observing alone must not send: after 200 ms the counter is still zero.
        Thread.sleep(200)
        assertEquals(0, sent.get())
        missing.syncCall()
        Harness.waitFor("request sent") { sent.get() == 1 }
        // This second syncCall arrives while the first is blocked in the interceptor. The count
        // staying at 1 after settle shows it was dropped.
        missing.syncCall()
        release.countDown()
        Harness.waitFor("answer") { answers.isNotEmpty() }
        Harness.settle()
        assertEquals(1, sent.get())
        assertEquals("response is null", answers.single().exceptionOrNull()!!.message)

        // Once an answer has come, the same object sends again and yields a second result.
        missing.syncCall()
        Harness.waitFor("second answer") { answers.size == 2 }
        assertEquals(2, sent.get())
    }
}
