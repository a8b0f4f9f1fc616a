/*
 * Launches StartActivity under Robolectric and checks the activity it opens: LoginActivity when
 * SPKey.TOKEN is empty and DeviceAreaTypeActivity when a token is stored, finishing itself in both
 * cases.
 */
package com.pelralia.yonghuitv

import android.content.Intent
import com.pelralia.yonghuitv.base.StartActivity
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import com.pelralia.yonghuitv.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * setup() takes the activity through create, start and resume; nextStartedActivity then takes
     * the intent the activity launched.
     */
    private fun launch(): Intent {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutTokenOpensLoginAndWithTokenTheGroupList() {
        // The Robolectric application must be the app's own APP class.
        assertTrue(RuntimeEnvironment.getApplication() is APP)
        SPKey.TOKEN = ""
        assertEquals(LoginActivity::class.java.name, launch().component!!.className)
        SPKey.TOKEN = "stored"
        assertEquals(DeviceAreaTypeActivity::class.java.name, launch().component!!.className)
    }
}
