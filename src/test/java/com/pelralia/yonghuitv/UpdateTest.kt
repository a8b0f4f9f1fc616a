package com.pelralia.yonghuitv

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.update.UpdateInfo
import com.pelralia.yonghuitv.model.update.UpdateModel
import com.pelralia.yonghuitv.ui.area.AboutActivity
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import com.pelralia.yonghuitv.ui.area.UpdateDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    @After
    fun tearDown() = Harness.settle()

    @Before
    fun setUp() {
        Harness.reset()
        ShadowDialog.reset()
    }

    /**
     * Clicks the TextView with the given id inside a dialog, as a user would.
     */
    private fun Dialog.click(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun aboutCheckOffersUpdateThenDownloadsAndInstalls() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // 1.0.8 is also the version the third test serves to get the no-update case.
        assertEquals("Version 1.0.8", about.findViewById<TextView>(R.id.version).text)
        about.findViewById<TextView>(R.id.check).performClick()
        Harness.waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }

        ShadowDialog.getLatestDialog().click(R.id.update)
        // Accepting the update replaces the latest dialog with a ProgressDialog; the cast throws
        // if anything else was shown.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        // peek waits without taking the intent off the queue; nextStartedActivity then takes it.
        Harness.waitFor("install intent") { shadowOf(about).peekNextStartedActivity() != null }
        val install = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The package is handed to the installer through a URI with this authority, not as a file
        // path.
        assertEquals("com.pelralia.yonghuitv.provide", install.data!!.authority)
        // By the time the install intent exists, the progress has reached 100 and the dialog is
        // closed.
        assertEquals(100, progress.progress)
        assertFalse(progress.isShowing)
        // The saved tmp.apk must match the bytes of Harness.apk exactly.
        assertArrayEquals(Harness.apk, File(Environment.getExternalStorageDirectory(), "tmp.apk").readBytes())
    }

    @Test
    fun cancelIgnoresTheUpdateUntilLogout() {
        SPKey.USERNAME = "tester"
        val list = Robolectric.buildActivity(DeviceAreaTypeActivity::class.java).setup()
        // The dialog appears without any click, so opening the list activity starts a check by
        // itself.
        Harness.waitFor("update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        ShadowDialog.getLatestDialog().click(R.id.cancel)
        // Cancelling stores the ignore flag in SPKey and closes the dialog.
        assertTrue(SPKey.ignoreUpdate)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // With the dialog record cleared, a pause and resume followed by settle() must show no new
        // dialog, because the stored ignore flag suppresses the check.
        ShadowDialog.reset()
        list.pause().resume()
        Harness.settle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun sameVersionAsksNothingAndFailuresPostTheirMessage() {
        // The served update version is set equal to the app's 1.0.8.
        Harness.edit { it.getAsJsonObject("update").addProperty("version", "1.0.8") }
        val model = UpdateModel(RuntimeEnvironment.getApplication())
        model.check()
        Harness.waitFor("version read") { model.updateInfo.value != null }
        assertFalse(model.updateInfo.value!!.needUpdate())
        // Versions compare as numbers, part by part.
        assertTrue(UpdateInfo("1.0.10").needUpdate())

        // A package that the server does not have fails like a lost connection.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // downLoad returns true as soon as the download starts; its failure arrives later through
        // msg.
        assertTrue(model.downLoad(activity, "${Harness.server.url}files/missing.apk"))
        Harness.waitFor("missing package") { model.msg.value != null }
        // msg is cleared so that each following wait sees only the new message.
        model.msg.value = null

        // The server stops here to make both the check and the download fail; finally restarts it
        // on the same port so that later tests find it listening.
        Harness.server.stop()
        try {
            model.check()
            Harness.waitFor("check failure") { model.msg.value != null }
            model.msg.value = null
            assertTrue(model.downLoad(activity, "${Harness.server.url}files/update.apk"))
            Harness.waitFor("download failure") { model.msg.value != null }
        } finally {
            Harness.server.start()
        }
        // The last failure message stays posted, and completed never received a value.
        assertNotNull(model.msg.value)
        assertNull(model.completed.value)
    }
}
