package com.pelralia.yonghuitv

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelralia.yonghuitv.model.DeviceViewModel
import com.pelralia.yonghuitv.model.db.YongHuiTVDataBase
import com.pelralia.yonghuitv.model.db.dao.DeviceGroupDao
import com.pelralia.yonghuitv.model.http.RetrofitClient
import com.pelralia.yonghuitv.model.repository.DeviceRepository
import com.pelralia.yonghuitv.model.repository.UserRepository
import com.pelralia.yonghuitv.model.repository.md5
import com.pelralia.yonghuitv.stub.StubServer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * One stand-in server for the whole test run (RetrofitClient keeps the first address it reads),
 * serving a copy of src/test/resources/data.json that each test starts from.
 */
object Harness {
    private val dir: File = Files.createTempDirectory("yonghuitv").toFile()
    val data = File(dir, "data.json")
    val apk: ByteArray = ByteArray(5000) { (it % 251).toByte() }

    val server: StubServer by lazy {
        File(dir, "update.apk").writeBytes(apk)
        StubServer(data).serveApp()
    }

    val dao: DeviceGroupDao get() = YongHuiTVDataBase.get(RuntimeEnvironment.getApplication()).deviceGroupDao()

    /**
     * Fresh data file, server up, empty tables, storage permission granted as at first start, and
     * new repositories as in a new process: Robolectric creates APP again for each test in this
     * one, and the old repositories' LiveData would carry the last test's state.
     */
    fun reset() {
        for (repository in listOf(DeviceRepository::class.java, UserRepository::class.java)) {
            repository.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        DeviceViewModel.init(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        data.writeText(javaClass.getResource("/data.json")!!.readText())
        server
        io { dao.clearTemp(); dao.clearDevice(); dao.clearGroup() }
    }

    /**
     * Lets background work land on the main looper, hop by hop: before a test ends (Robolectric
     * drops what is still queued), and where a test waits for work that must not happen.
     */
    fun settle() = repeat(6) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun edit(change: (JsonObject) -> Unit) {
        val json = JsonParser().parse(data.readText()).asJsonObject
        change(json)
        data.writeText(json.toString())
    }

    /** A token of the test account, from the server through the app's own login request. */
    fun login(): String =
        RetrofitClient.service.apiUserLogin("tester", "secret".md5()).execute().body()!!.data.token

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
