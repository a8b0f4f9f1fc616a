/*
 * Runs the refresh workers against the shared server and checks what they leave in the Room
 * tables. Each test starts from fresh data and logs in first, so the workers have a token.
 * GroupRefreshWorker stores the group list. SelectedGroupRefreshWorker stores the selected group's
 * devices, and UnSelectedGroupRefreshWorker stores the other groups' devices. Each doWork returns
 * false when the token is refused. YongHuiWorkerManager repeats these rounds until stopWork is
 * called.
 */
package com.pelralia.yonghuitv

import android.os.Looper
import com.google.gson.JsonObject
import com.pelralia.yonghuitv.Harness.dao
import com.pelralia.yonghuitv.Harness.io
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.work.GroupRefreshWorker
import com.pelralia.yonghuitv.model.work.SelectedGroupRefreshWorker
import com.pelralia.yonghuitv.model.work.UnSelectedGroupRefreshWorker
import com.pelralia.yonghuitv.model.work.YongHuiWorkerManager
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Harness.settle()

    @Before
    fun setUp() {
        Harness.reset()
        SPKey.TOKEN = Harness.login()
    }

    /**
     * Returns the names of a group's stored devices, read inside io because Room refuses the
     * test's main thread.
     */
    private fun devices(group: String) = io { dao.queryDeviceListByGroupId(group).map { it.name } }

    @Test
    fun refreshStoresGroupsAndEveryGroupsDevicesAndHistory() {
        val manager = YongHuiWorkerManager.get()
        manager.startWork(app)
        try {
            // Group b holding its two devices is taken as the sign that a full round has finished.
            Harness.waitFor("every group refreshed") { devices("b").size == 2 }
        } finally {
            manager.stopWork()
            // After stopWork, this pause gives the loop time to end, so it does not run on into
            // the next test's tables.
            Thread.sleep(1500)
        }
        val groups = io { dao.queryGroupList() }.associate { it.id to Pair(it.groupName, it.count) }
        assertEquals(mapOf("a" to Pair("Group A", 1), "b" to Pair("Group B", 2), "c" to Pair("Group C", 0)), groups)
        assertEquals(listOf("Freezer A1"), devices("a"))
        assertEquals(listOf("Cooler B1", "Cooler B2"), devices("b"))
        val a1 = io { dao.queryDeviceListByGroupId("a") }.single()
        // These are the state, compressor, probe and sensor3 values of Freezer A1 as data.json
        // serves them.
        assertEquals(listOf(2, 0, 1, 1), listOf(a1.state, a1.compressor, a1.probe, a1.sensor3))
        assertEquals(listOf(5.0, 6.0, 7.5), io { dao.queryTempEntityByCode("A", "1") }.map { it.value })
        // A device without readings gets one 0.0 reading.
        assertEquals(listOf(0.0), io { dao.queryTempEntityByCode("B", "2") }.map { it.value })
    }

    @Test
    fun resumingTheListAgainAndAgainKeepsOneLoopAndLeavesTheThreadsFree() {
        SPKey.ignoreUpdate = true
        val list = Robolectric.buildActivity(DeviceAreaTypeActivity::class.java).setup()
        try {
            // Pauses and resumes one more time than there are cores. If each resume started its
            // own blocking loop, they could take every Default thread, and the launch below would
            // not run within two seconds.
            repeat(Runtime.getRuntime().availableProcessors() + 1) {
                list.pause().resume()
                // Advances the main looper by a second so that the refresh scheduled on resume
                // starts.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            }
            // Waits for a full round, so the loops have had time to occupy the Default threads
            // before the launch is tried.
            Harness.waitFor("every group refreshed") { devices("b").size == 2 }
            val ran = CountDownLatch(1)
            GlobalScope.launch(Dispatchers.Default) { ran.countDown() }
            assertTrue(ran.await(2, TimeUnit.SECONDS))
        } finally {
            YongHuiWorkerManager.get().stopWork()
            Thread.sleep(1500)
        }
    }

    @Test
    fun selectedGroupIsLeftToItsOwnWorker() {
        SPKey.SELECTED_GROUP_ID = "b"
        io {
            // With b selected, the group worker and the worker for unselected groups leave b
            // empty. Only SelectedGroupRefreshWorker fills it.
            GroupRefreshWorker.getInstance(app).doWork()
            UnSelectedGroupRefreshWorker.getInstance(app).doWork()
        }
        assertEquals(listOf("Freezer A1"), devices("a"))
        assertEquals(emptyList<String>(), devices("b"))
        io { SelectedGroupRefreshWorker.getInstance(app).doWork() }
        assertEquals(listOf("Cooler B1", "Cooler B2"), devices("b"))
    }

    @Test
    fun nextRoundReplacesGroupsDevicesAndKeepsNewerHistory() {
        io {
            GroupRefreshWorker.getInstance(app).doWork()
            SelectedGroupRefreshWorker.getInstance(app).doWork()
            UnSelectedGroupRefreshWorker.getInstance(app).doWork()
        }
        // The second round runs on changed data. Group c is removed, Cooler B1 is dropped, Cooler
        // B2 is renamed, and A1's oldest reading is replaced by a newer one of 8.0.
        Harness.edit { data ->
            val groups = data.getAsJsonArray("groups")
            groups.remove(2)
            val b = groups[1].asJsonObject.getAsJsonArray("devices")
            b.remove(0)
            b[0].asJsonObject.addProperty("name", "Cooler B2 renamed")
            val a1 = groups[0].asJsonObject.getAsJsonArray("devices")[0].asJsonObject
            a1.getAsJsonArray("temps").remove(0)
            a1.getAsJsonArray("temps").add(JsonObject().apply {
                addProperty("value", 8.0)
                addProperty("time", 1700010800000)
            })
        }
        io {
            // Both workers must report success on the changed data before the tables are compared.
            assertTrue(GroupRefreshWorker.getInstance(app).doWork())
            assertTrue(UnSelectedGroupRefreshWorker.getInstance(app).doWork())
        }
        // Group c is removed from the table rather than left behind.
        assertEquals(listOf("a", "b"), io { dao.queryGroupList() }.map { it.id })
        assertEquals(listOf("Cooler B2 renamed"), devices("b"))
        // Readings older than the first one answered are dropped.
        assertEquals(listOf(6.0, 7.5, 8.0), io { dao.queryTempEntityByCode("A", "1") }.map { it.value })
    }

    @Test
    fun refusedTokenLeavesStoredDataAlone() {
        io { GroupRefreshWorker.getInstance(app).doWork() }
        // The server refuses this token, so every worker reports false. The three groups stored by
        // the first call must stay.
        SPKey.TOKEN = "ended"
        io {
            assertFalse(GroupRefreshWorker.getInstance(app).doWork())
            assertFalse(SelectedGroupRefreshWorker.getInstance(app).doWork())
            assertFalse(UnSelectedGroupRefreshWorker.getInstance(app).doWork())
        }
        assertEquals(3, io { dao.queryGroupList() }.size)
    }
}
