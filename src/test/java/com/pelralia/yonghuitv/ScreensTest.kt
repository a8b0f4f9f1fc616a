/*
 * Opens the app's screens under Robolectric against the shared server and checks what they show.
 * setUp logs in, stores a username and sets ignoreUpdate. The teardown stops the refresh loop and
 * waits, so no worker writes into the next test. Most tests fill the tables by calling the refresh
 * workers directly, then open the group list and click a group. The device screen named by the
 * click's intent is then built. Helpers read each group's name and count from the list's children,
 * and device names from the visible fragments.
 */
package com.pelralia.yonghuitv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import androidx.fragment.app.FragmentActivity
import com.pelralia.yonghuitv.Harness.dao
import com.pelralia.yonghuitv.Harness.io
import com.pelralia.yonghuitv.model.DeviceViewModel
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.db.entity.DeviceEntity
import com.pelralia.yonghuitv.model.db.entity.GroupEntity
import com.pelralia.yonghuitv.model.work.GroupRefreshWorker
import com.pelralia.yonghuitv.model.work.SelectedGroupRefreshWorker
import com.pelralia.yonghuitv.model.work.UnSelectedGroupRefreshWorker
import com.pelralia.yonghuitv.model.work.YongHuiWorkerManager
import com.pelralia.yonghuitv.ui.MainActivity
import com.pelralia.yonghuitv.ui.area.AboutActivity
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import com.pelralia.yonghuitv.ui.login.LoginActivity
import com.pelralia.yonghuitv.ui.view.FormView2
import kotlinx.android.synthetic.main.activity_device_area_type.titleRightRel
import kotlinx.android.synthetic.main.activity_login.clear
import com.pelralia.yonghuitv.ui.device.DeviceShowFiveActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowFourActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowOneActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowThreeActivity
import com.pelralia.yonghuitv.ui.device.DeviceShowTwoActivity
import java.time.Duration
import kotlinx.android.synthetic.main.activity_device_area_type.deviceAreaList
import kotlinx.android.synthetic.main.activity_device_area_type.userNameTv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun setUp() {
        Harness.reset()
        SPKey.TOKEN = Harness.login()
        SPKey.USERNAME = "tester"
        // ignoreUpdate is set for every test; logging out is expected to clear it again.
        SPKey.ignoreUpdate = true
    }

    @After
    fun stopRefresh() {
        YongHuiWorkerManager.get().stopWork()
        // Gives the stopped loop time to finish before settle drains the main looper.
        Thread.sleep(1000)
        Harness.settle()
    }

    /** The group list; with refresh, one second passes and the background refresh starts. */
    private fun groupList(refresh: Boolean): DeviceAreaTypeActivity {
        val list = Robolectric.buildActivity(DeviceAreaTypeActivity::class.java).setup().get()
        if (refresh) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return list
    }

    /**
     * Reads the name and count texts from the list's current children. Waiting for a given size
     * therefore also shows that the adapter has received the groups.
     */
    private fun groups(list: DeviceAreaTypeActivity) = (0 until list.deviceAreaList.childCount).map {
        val item = list.deviceAreaList.getChildAt(it)
        item.findViewById<TextView>(R.id.nameTv).text.toString() to item.findViewById<TextView>(R.id.numTv).text.toString()
    }

    /** Clicks the group's item and opens the screen that the click starts, or gives null. */
    private fun open(list: DeviceAreaTypeActivity, name: String) = start(list, name)?.get()

    /**
     * Finds the one item with this name (single throws on none or several) and clicks it. It then
     * builds and sets up the activity named in the started intent. A click that starts nothing
     * gives null.
     */
    private fun start(list: DeviceAreaTypeActivity, name: String): ActivityController<FragmentActivity>? {
        val items = list.deviceAreaList
        (0 until items.childCount).map { items.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.nameTv).text == name }.performClick()
        val intent = shadowOf(list).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /**
     * Lists device names from the screen's fragments in fragment manager order. Hidden fragments
     * are left out, so a screen still waiting for its devices shows an empty list.
     */
    private fun shown(screen: FragmentActivity) = screen.supportFragmentManager.fragments
        .filter { !it.isHidden }.map { it.requireView().findViewById<TextView>(R.id.deviceNameTv).text.toString() }

    private fun icon(screen: Activity, id: Int) =
        shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun groupListOpensEachGroupsDevicesOnly() {
        val list = groupList(refresh = true)
        assertEquals("tester", list.userNameTv.text)
        // The groups come from the background refresh that groupList(refresh = true) lets start.
        Harness.waitFor("groups") { groups(list).size == 3 }
        assertEquals(listOf("Group A" to "1", "Group B" to "2", "Group C" to "0"), groups(list))

        val a = open(list, "Group A")!!
        // A group with one device opens the one-device screen.
        assertTrue(a is DeviceShowOneActivity)
        assertEquals("Group A", a.findViewById<TextView>(R.id.areaNameTv).text)
        Harness.waitFor("A's device") { shown(a) == listOf("Freezer A1") }
        // 7.5 is A1's newest reading, the last of the 5.0, 6.0 and 7.5 that the refresh stores.
        assertEquals("7.5", a.findViewById<TextView>(R.id.temperatureTv).text)
        assertEquals(R.drawable.device_icon_cooling_off, icon(a, R.id.isRefrigerationImg))
        assertEquals(R.drawable.device_icon_fan_on, icon(a, R.id.isFanImg))
        assertEquals(R.drawable.device_icon_defreezing_off, icon(a, R.id.isDefrostingImg))
        assertEquals(R.drawable.device_icon_alarm_on, icon(a, R.id.deviceErrorImg))
        a.findViewById<LinearLayout>(R.id.backLine).performClick()
        assertTrue(a.isFinishing)

        val b = open(list, "Group B")!!
        assertTrue(b is DeviceShowTwoActivity)
        Harness.waitFor("B's devices") { shown(b) == listOf("Cooler B1", "Cooler B2") }
        assertEquals(getString(R.string.runing_state_normal), b.findViewById<TextView>(R.id.deviceErrorMsgTv).text)
        assertEquals(R.drawable.device_icon_defreezing_on, icon(b, R.id.isDefrostingImg))

        // The next refresh changes the device table: only B's list reaches the screen.
        val posted = mutableListOf<List<String>>()
        // Collects each device list the view model posts. Clearing afterwards drops anything
        // delivered on subscribing, so only the refresh's posts are counted.
        DeviceViewModel.get().groupDeviceLiveData.observeForever { list -> posted.add(list.map { it.deviceName }) }
        posted.clear()
        io { UnSelectedGroupRefreshWorker.getInstance(RuntimeEnvironment.getApplication()).doWork() }
        Harness.waitFor("refreshed list") { posted.isNotEmpty() }
        Harness.settle()
        // Compared as a set, every post must equal B's list, so no other group's devices reached
        // the open screen.
        assertEquals(setOf(listOf("Cooler B1", "Cooler B2")), posted.toSet())
        assertEquals(listOf("Cooler B1", "Cooler B2"), shown(b))
    }

    @Test
    fun eachCountOpensItsScreenAndOtherCountsNothing() {
        // The groups are stored directly, without the workers. refresh = false keeps the
        // background refresh from replacing them before they are clicked.
        io { dao.insertGroupList((0..6).map { GroupEntity("Count $it", it, "n$it") }) }
        val list = groupList(refresh = false)
        Harness.waitFor("groups") { groups(list).size == 7 }
        val screens = (0..6).map { open(list, "Count $it")?.javaClass }
        // Count 1 to Count 5 open the screens One to Five in turn. Count 0 and Count 6 start
        // nothing, so open gives null.
        assertEquals(listOf(null, DeviceShowOneActivity::class.java, DeviceShowTwoActivity::class.java,
            DeviceShowThreeActivity::class.java, DeviceShowFourActivity::class.java,
            DeviceShowFiveActivity::class.java, null), screens)
    }

    @Test
    fun screenOpenedBeforeItsDevicesArriveStaysEmptyThenFills() {
        // Adds group e with five copies of B's first device, under gprsCode E with snCodes 1 to 5.
        Harness.edit { data ->
            val devices = data.getAsJsonArray("groups")[1].asJsonObject.getAsJsonArray("devices")
            data.getAsJsonArray("groups").add(JsonParser().parse("""{"id": "e", "groupName": "Group E", "devices": []}"""))
            // Index 3 is the group just added, after a, b and c.
            val five = data.getAsJsonArray("groups")[3].asJsonObject.getAsJsonArray("devices")
            for (n in 1..5) five.add(devices[0].deepCopy().asJsonObject.apply {
                addProperty("name", "Unit $n")
                addProperty("gprsCode", "E")
                addProperty("snCode", "$n")
            })
        }
        val app = RuntimeEnvironment.getApplication()
        // Groups are stored first, then the first group's devices.
        io { GroupRefreshWorker.getInstance(app).doWork(); SelectedGroupRefreshWorker.getInstance(app).doWork() }
        val list = groupList(refresh = false)
        Harness.waitFor("groups") { groups(list).size == 4 }
        val a = open(list, "Group A")!!
        Harness.waitFor("A's device") { shown(a) == listOf("Freezer A1") }
        a.finish()

        val b = open(list, "Group B")!!
        // Only the groups and the first group's devices are stored so far, so B's screen must show
        // nothing until the other worker runs.
        Harness.settle()
        assertEquals(emptyList<String>(), shown(b))
        io { UnSelectedGroupRefreshWorker.getInstance(app).doWork() }
        Harness.waitFor("B's devices") { shown(b) == listOf("Cooler B1", "Cooler B2") }

        val e = open(list, "Group E")!!
        // E's devices were stored by that same run, so the five-device screen fills without a
        // further refresh.
        Harness.waitFor("E's devices") { shown(e) == (1..5).map { "Unit $it" } }

        // A sixth device in the open five-device group leaves the five slots as they are.
        Harness.edit { data ->
            val five = data.getAsJsonArray("groups")[3].asJsonObject.getAsJsonArray("devices")
            five.add(five[0].deepCopy().asJsonObject.apply { addProperty("name", "Unit 6"); addProperty("snCode", "6") })
        }
        io { UnSelectedGroupRefreshWorker.getInstance(app).doWork() }
        // settle lets any new device list reach the open screen before it is checked to still show
        // Units 1 to 5.
        Harness.settle()
        assertEquals((1..5).map { "Unit $it" }, shown(e))
    }

    @Test
    fun alarmsRotateInOrderEveryThreeSecondsAndAgainAfterTheScreenReturns() {
        val app = RuntimeEnvironment.getApplication()
        io { GroupRefreshWorker.getInstance(app).doWork(); SelectedGroupRefreshWorker.getInstance(app).doWork() }
        val list = groupList(refresh = false)
        Harness.waitFor("groups") { groups(list).size == 3 }
        // start returns the controller, so the screen can be paused, stopped and resumed further
        // down.
        val a = start(list, "Group A")!!
        val alarm = a.get().findViewById<TextView>(R.id.deviceErrorMsgTv)
        // Watched from the second alarm on: when two lists arrive at once, the first alarm can be
        // gone before the looper is next idled.
        for (text in listOf("虚拟探头故障", "传感器3故障", "高温报警", "虚拟探头故障")) {
            // Each alarm text must appear within 4 s of the one before, which covers the
            // three-second step. The list ends on its first text again, so the rotation wraps
            // round.
            Harness.waitFor(text, timeoutMs = 4000) { alarm.text == text }
        }
        // Stopped and shown again with no new data, the rotation starts over.
        a.pause().stop().start().resume()
        Harness.waitFor("rotation after return", timeoutMs = 5000) { alarm.text == "虚拟探头故障" }
    }

    @Test
    fun titleMenuOpensAboutAndLogsOutThenLoggingInAgainFillsTheList() {
        val controller = Robolectric.buildActivity(DeviceAreaTypeActivity::class.java).setup()
        val list = controller.get()
        // One second lets the background refresh start, as in groupList(refresh = true).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Waits for the devices as well, so a round has written the tables that logout is then
        // checked to empty.
        Harness.waitFor("groups and devices") { groups(list).size == 3 && io { dao.queryDeviceListByGroupId("b").size == 2 } }
        list.titleRightRel.performClick()
        // The menu is the fragment tagged OUT_LOGIN. Its view exists only after its transaction
        // has run on the looper.
        Harness.waitFor("menu") { list.supportFragmentManager.findFragmentByTag("OUT_LOGIN")?.view != null }
        val menu = list.supportFragmentManager.findFragmentByTag("OUT_LOGIN")!!.requireView()
        menu.findViewById<TextView>(R.id.aboutTv).performClick()
        // About only starts AboutActivity, and the same menu view is then used for logout.
        assertEquals(AboutActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        menu.findViewById<TextView>(R.id.outLoginTv).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertTrue(list.isFinishing)
        assertEquals("", SPKey.TOKEN)
        assertFalse(SPKey.ignoreUpdate)
        Harness.waitFor("tables emptied") { io { dao.queryGroupList().isEmpty() && dao.queryDeviceListByGroupId("b").isEmpty() } }
        // After 1.5 s the tables must still be empty, which shows that no round still running
        // refilled them.
        Thread.sleep(1500)
        io { assertTrue(dao.queryGroupList().isEmpty()) }
        // The old list is destroyed first, leaving the new list's refresh as the one that fills
        // the tables again.
        controller.pause().stop().destroy()

        SPKey.TOKEN = Harness.login()
        val again = groupList(refresh = true)
        Harness.waitFor("groups after logging in again") { groups(again).size == 3 }
    }

    @Test
    fun clearLocalDataEmptiesTablesAndToken() {
        val app = RuntimeEnvironment.getApplication()
        // Data is stored first, so the clear button has something to remove.
        io { GroupRefreshWorker.getInstance(app).doWork(); SelectedGroupRefreshWorker.getInstance(app).doWork() }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.clear.performClick()
        // The button's text changes to clear_finish when clearing is done. Then the token, groups,
        // devices and readings are all checked empty.
        Harness.waitFor("cleared") { login.clear.text == getString(R.string.clear_finish) }
        assertEquals("", SPKey.TOKEN)
        io {
            assertEquals(0, dao.queryGroupList().size + dao.queryDeviceListByGroupId("a").size)
            assertTrue(dao.queryTempEntityByCode("A", "1").isEmpty())
        }
    }

    @Test
    fun chartPreviewShowsFifteenHourlyPointsAndFiveAfterLongPress() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Harness.waitFor("idle") { true }
        val chart = main.findViewById<FormView2>(R.id.formView)
        // nowPointNum is private, so it is read by reflection to get the number of points the
        // chart holds.
        val points = FormView2::class.java.getDeclaredField("nowPointNum").apply { isAccessible = true }
        assertEquals(15, points.get(chart))
        // 14 is one less than the 15 points.
        assertEquals(14, chart.xSpaceNum)
        // Drawing onto a bitmap runs the chart's drawing in this state, and the test fails if it
        // throws.
        chart.draw(Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)))
        // A long press on changeData switches the chart to five points.
        main.findViewById<Button>(R.id.changeData).performLongClick()
        Harness.waitFor("five points") { points.get(chart) == 5 }
        chart.draw(Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)))

        // Before any data, with none, and with one point; label times keep the millisecond.
        val times = mutableListOf<Long>()
        val other = FormView2(main).apply {
            layout(0, 0, 800, 400)
            xNameParseAdapter = object : FormView2.XNameParseAdapter {
                override var xNameTextFormat = "00:00"
                // Records every time handed to the adapter, so the check below sees the exact
                // values and how many calls were made.
                override fun getXName(time: Long) = time.toString().also { times.add(time) }
            }
        }
        val canvas = Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888))
        // This chart is drawn without changeData ever being called.
        FormView2(main).apply { layout(0, 0, 800, 400) }.draw(canvas)
        other.changeData(arrayListOf())
        other.draw(canvas)
        other.changeData(arrayListOf(FormView2.PointData(5f, 1_700_000_012_345)))
        other.draw(canvas)
        // With a single point, the focus x must still be a number rather than NaN.
        assertFalse(other.focusPointX.isNaN())
        // The one point's time reaches the label adapter exactly once, with its milliseconds kept.
        assertEquals(listOf(1_700_000_012_345), times)
    }

    private fun getString(id: Int) = RuntimeEnvironment.getApplication().getString(id)
}
