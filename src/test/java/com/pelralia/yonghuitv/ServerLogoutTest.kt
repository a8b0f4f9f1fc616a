/*
 * Checks that AreaModel.logOut ends the server session, under Robolectric. With the token from
 * Harness.login(), logoutLiveData gets one non-null answer, the group table ends up empty and
 * GroupRefreshWorker's doWork then returns false. With a token the server never issued, the answer
 * is a single null and UserRepository's MSG carries "登出失败". Before each test, setUp calls
 * Harness.reset(), stores a fresh login token in SPKey.TOKEN and runs one group refresh.
 */
package com.pelralia.yonghuitv

import com.pelralia.yonghuitv.Harness.dao
import com.pelralia.yonghuitv.Harness.io
import com.pelralia.yonghuitv.model.AreaModel
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.repository.UserRepository
import com.pelralia.yonghuitv.model.work.GroupRefreshWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerLogoutTest {

    /**
     * A getter rather than a stored value, so the application is read each time it is used instead
     * of when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Harness.settle()

    @Before
    fun setUp() {
        Harness.reset()
        SPKey.TOKEN = Harness.login()
        io { GroupRefreshWorker.getInstance(app).doWork() }
    }

    /**
     * The observer is added before logOut() so that an answer posted at once is not lost; every
     * emission, null included, is collected.
     */
    private fun logOut(answers: MutableList<Any?>) {
        val model = AreaModel(app)
        model.logoutLiveData.observeForever { answers.add(it) }
        model.logOut()
    }

    @Test
    fun logoutEndsTheTokenAndEmptiesTheTables() {
        val answers = mutableListOf<Any?>()
        logOut(answers)
        Harness.waitFor("logout answer") { answers.isNotEmpty() }
        // single() also fails if more than one answer arrived, so this checks for exactly one
        // non-null answer.
        assertTrue(answers.single() != null)
        Harness.waitFor("tables emptied") { io { dao.queryGroupList().isEmpty() } }
        // Once the token is ended, a refresh with it reports failure.
        io { assertFalse(GroupRefreshWorker.getInstance(app).doWork()) }
    }

    @Test
    fun refusedTokenPostsLogoutFailure() {
        val messages = mutableListOf<String>()
        UserRepository.get().MSG.observeForever { messages.add(it) }
        SPKey.TOKEN = "unknown"
        val answers = mutableListOf<Any?>()
        logOut(answers)
        Harness.waitFor("refusal") { messages.contains("登出失败") }
        // Exactly one answer was posted, and it is null.
        assertEquals(listOf(null), answers)
    }
}
