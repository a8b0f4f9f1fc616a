/*
 * Drives LoginActivity through its fields and both submit paths, against the server from Harness.
 * A valid login must store the token and name in SPKey, finish the screen and start the group
 * list. Invalid input must be refused locally with a toast and no screen change. A refused
 * password or an unreachable server must show a toast, keep the screen and leave the token empty.
 */
package com.pelralia.yonghuitv

import android.view.inputmethod.EditorInfo
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import com.pelralia.yonghuitv.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_login.loginSubBtn
import kotlinx.android.synthetic.main.activity_login.pwdEt
import kotlinx.android.synthetic.main.activity_login.userNameEt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @After
    fun tearDown() = Harness.settle()

    @Before
    fun setUp() = Harness.reset()

    private fun login(name: String, password: String, done: Boolean = false): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.userNameEt.setText(name)
        activity.pwdEt.setText(password)
        // With done = true the form is submitted through the keyboard's Done action instead of the
        // button, so both entry points are covered.
        if (done) activity.pwdEt.onEditorAction(EditorInfo.IME_ACTION_DONE) else activity.loginSubBtn.performClick()
        return activity
    }

    /**
     * The server's answer arrives asynchronously, so this waits until the latest toast shows the
     * expected text.
     */
    private fun toast(text: String) = Harness.waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun loginStoresTokenAndNameAndOpensGroupList() {
        val activity = login("tester", "secret")
        Harness.waitFor("group list") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DeviceAreaTypeActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals("tester", SPKey.USERNAME)
        // Only the token's length is checked, because its value comes from the server.
        assertEquals(36, SPKey.TOKEN.length)
    }

    @Test
    fun nameOrPasswordEmptyOrTooLongSendsNothing() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Each case breaks one rule: an empty or 12-character name, or an empty or 21-character
        // password. The 6-character values are accepted elsewhere.
        val cases = listOf(
            Triple("", "secret", R.string.username_input_error),
            Triple("tester678901", "secret", R.string.username_input_error),
            Triple("tester", "", R.string.pwd_input_error),
            Triple("tester", "s".repeat(21), R.string.pwd_input_error)
        )
        for ((name, password, error) in cases) {
            val activity = login(name, password)
            assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast())
            // settle gives any request a chance to land. The repeated check afterwards shows that
            // no screen opened and no later toast replaced the error.
            Harness.settle()
            assertNull(shadowOf(activity).nextStartedActivity)
            assertEquals(app.getString(error), ShadowToast.getTextOfLatestToast())
        }
        assertEquals("", SPKey.TOKEN)
    }

    @Test
    fun refusedPasswordAndServerDownToastAndStay() {
        val refused = login("tester", "wrong", done = true)
        toast("登入失败,请检查账号密码")
        assertNull(shadowOf(refused).nextStartedActivity)

        Harness.server.stop()
        try {
            val down = login("tester", "secret")
            toast("登入失败,请检查网络")
            assertNull(shadowOf(down).nextStartedActivity)
        } finally {
            Harness.server.start()
        }
        // Neither failure may leave a token behind.
        assertEquals("", SPKey.TOKEN)
    }
}
