/*
 * Checks a remote XML feed for a newer app version, then downloads and installs the APK. check()
 * fetches and parses the feed on the io scheduler and posts an UpdateInfo to updateInfo, or an
 * error text to msg. downLoad(), once storage write permission is held, streams the file to
 * tmp.apk in external storage and posts percentages to progress. It then sets completed and opens
 * the package installer. downLoad(activity) reads updateInfo, so check() must have delivered a
 * result first.
 */
package com.pelralia.yonghuitv.model.update

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Xml
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser

class UpdateModel(app: Application) : AndroidViewModel(app) {

    // The system property yonghuitv.update.url points the check at another server.
    private val checkPath = System.getProperty("yonghuitv.update.url", "http://updates.example/files/version.xml")

    val msg = MutableLiveData<String>()

    val updateInfo = MutableLiveData<UpdateInfo>()

    fun check() {
        Observable.create<UpdateInfo> { emitter ->
            try {
                // The whole response is read into memory and decoded as UTF-8 before parsing
                // starts.
                val xml = String(URL(checkPath).readBytes(), Charsets.UTF_8)
                val parser = Xml.newPullParser()
                parser.setInput(StringReader(xml))
                var eventType = parser.eventType
                val info = UpdateInfo()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    when (eventType) {
                        XmlPullParser.START_TAG -> {
                            // Tags are matched by name at any depth, and a repeated tag overwrites
                            // the earlier value. If a tag is missing, its empty default stays, and
                            // needUpdate then gives false.
                            when (parser.name) {
                                "version" -> {
                                    // nextText leaves the parser on the END_TAG, so the next()
                                    // below moves past it.
                                    info.versionName = parser.nextText()
                                }
                                "url" -> {
                                    info.url = parser.nextText()
                                }
                            }
                        }
                    }
                    eventType = parser.next()
                }
                emitter.onNext(info)
            } catch (e: Exception) {
                // Only the message is kept, so msg may get null if the exception had none.
                emitter.onError(Throwable(e.message))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateInfo.postValue(it)
            }, {
                msg.postValue(it.message)
            })
    }

    val progress = MutableLiveData<Int>()
    val completed = MutableLiveData<Boolean>()

    private var REQUEST_EXTERNAL_STORAGE = 0

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Returns false when it only asked for permission or when updateInfo is still empty. The
     * caller must call again after permission is granted, since nothing here resumes the download.
     */
    fun downLoad(activity: Activity): Boolean {
        // Only the write permission is checked, though both storage permissions are requested.
        val status = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            false
        } else {
            val info = updateInfo.value
            info?.run {
                startDownLoad(activity, url)
                true
            } ?: false
        }
    }

    /**
     * Same as above, but downloads the given URL and does not read updateInfo.
     */
    fun downLoad(activity: Activity, url: String): Boolean {
        val status = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return if (status != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            false
        } else {
            startDownLoad(activity, url)
            true
        }
    }

    private fun startDownLoad(activity: Activity, downLoadPath: String) {
        Observable.create<Int> { emitter ->
            try {
                val url = URL(downLoadPath)
                val con = url.openConnection() as HttpURLConnection
                con.connectTimeout = 3000
                con.requestMethod = "GET"
                con.connect()
                // Any final status other than 200 becomes an error text such as "404 Not Found".
                if (con.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = con.inputStream
                    val max = con.contentLength
                    // Overwrites any earlier tmp.apk; installApk reads the same path, so the two
                    // names must match.
                    val file = File(Environment.getExternalStorageDirectory(), "tmp.apk")
                    val fileStream = FileOutputStream(file)
                    val bufferInStream = BufferedInputStream(inputStream)
                    val buffer = ByteArray(1024)
                    var downloadSize = 0
                    var len = bufferInStream.read(buffer)
                    while (len > 0) {
                        fileStream.write(buffer, 0, len)
                        downloadSize += len
                        // Long arithmetic, as downloadSize * 100 overflows an Int past about 21 MB;
                        // an unknown length (-1) shows 0.
                        val percent = if (max > 0) (downloadSize * 100L / max).toInt() else 0
                        // Emits once per chunk of up to 1024 bytes, so the same percentage
                        // repeats; after 5,000,000 of 20,000,000 bytes it emits 25.
                        emitter.onNext(percent)
                        len = bufferInStream.read(buffer)
                    }
                    inputStream.close()
                    fileStream.close()
                    bufferInStream.close()
                    // Sent only after the streams are closed, so the installer sees a complete
                    // file.
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable("${con.responseCode} ${con.responseMessage}"))
                }
            } catch (e: Exception) {
                emitter.onError(Throwable(e.message))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onNext(t: Int) {
                    progress.postValue(t)
                }

                override fun onComplete() {
                    completed.postValue(true)
                    // Uses the activity captured when the download started.
                    installApk(activity)
                }

                override fun onError(e: Throwable) {
                    msg.postValue(e.message)
                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    fun installApk(activity: Activity) {
        val file = File(Environment.getExternalStorageDirectory(), "tmp.apk")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            val fileUri = FileProvider.getUriForFile(activity, "com.pelralia.yonghuitv.provide", file)//在AndroidManifest中的android:authorities值
            val install = Intent(Intent.ACTION_VIEW)
            // Assigning flags replaces all earlier flags; the read grant is added after that.
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.setDataAndType(fileUri, "application/vnd.android.package-archive")
            activity.startActivity(install)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.parse("file://$file"), "application/vnd.android.package-archive")
            activity.startActivity(intent)
        }
    }
}
