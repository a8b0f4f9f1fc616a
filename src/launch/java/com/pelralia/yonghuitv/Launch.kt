package com.pelralia.yonghuitv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelralia.yonghuitv.base.StartActivity
import com.pelralia.yonghuitv.stub.StubServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the stand-in server (stubs/) and points the app at it, then
 * Robolectric creates APP from the manifest and launches StartActivity the way the launcher does;
 * this prints the screen that it opens and the texts on it.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val server = StubServer(File("stubs/data.json")).serveApp()
        println("Stand-in server: ${server.url} (stubs/data.json)")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = shadowOf(start).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val target = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(target, intent).setup().get()
        println("Activity reached: ${target.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
