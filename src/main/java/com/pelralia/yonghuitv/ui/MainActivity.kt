/*
 * Builds fifteen sample temperature points spaced one hour apart from the current time and feeds
 * them through LiveData into the FormView2 chart. The observer on data converts each
 * DeviceBean.PointData into FormView2.PointData, parsing the time string back to a Long. A long
 * press on the changeData button reposts only the first five points, so the chart is redrawn with
 * five entries.
 */
package com.pelralia.yonghuitv.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.bean.DeviceBean
import com.pelralia.yonghuitv.ui.view.FormView2

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Times are stored as millisecond strings; each offset is Int arithmetic, and the largest,
        // 1000*60*60*14 = 50,400,000, fits in an Int before being added to the Long clock value.
        val p1 = DeviceBean.PointData(-4f, System.currentTimeMillis().toString())
        val p2 = DeviceBean.PointData(-4.5f, (System.currentTimeMillis() + 1000*60*60).toString())
        val p3 = DeviceBean.PointData(-3.5f, (System.currentTimeMillis() + 1000*60*60*2).toString())
        val p4 = DeviceBean.PointData(-1f, (System.currentTimeMillis() + 1000*60*60*3).toString())
        val p5 = DeviceBean.PointData(-2.5f, (System.currentTimeMillis() + 1000*60*60*4).toString())

        val p6 = DeviceBean.PointData(-4f, (System.currentTimeMillis() + 1000*60*60*5).toString())
        val p7 = DeviceBean.PointData(-4.5f, (System.currentTimeMillis() + 1000*60*60*6).toString())
        val p8 = DeviceBean.PointData(-3.5f, (System.currentTimeMillis() + 1000*60*60*7).toString())
        val p9 = DeviceBean.PointData(-1f, (System.currentTimeMillis() + 1000*60*60*8).toString())
        val p10 = DeviceBean.PointData(-2.5f, (System.currentTimeMillis() + 1000*60*60*9).toString())

        val p11 = DeviceBean.PointData(-4f, (System.currentTimeMillis() + 1000*60*60*10).toString())
        val p12 = DeviceBean.PointData(-4.5f, (System.currentTimeMillis() + 1000*60*60*11).toString())
        val p13 = DeviceBean.PointData(-3.5f, (System.currentTimeMillis() + 1000*60*60*12).toString())
        val p14 = DeviceBean.PointData(-1f, (System.currentTimeMillis() + 1000*60*60*13).toString())
        val p15 = DeviceBean.PointData(-2.5f, (System.currentTimeMillis() + 1000*60*60*14).toString())

        // data carries the whole series for the chart, while data2 carries a single point.
        val data = MutableLiveData<ArrayList<DeviceBean.PointData>>()
        val data2 = MutableLiveData<DeviceBean.PointData>()

        val formView = findViewById<FormView2>(R.id.formView)
        data.observe(this, Observer {
            // Temperatures range from -4.5 to -1 and are passed as they are; each time is turned
            // back into epoch milliseconds with toLong.
            formView.changeData(it.map { FormView2.PointData(it.temperature, it.time.toLong()) } as ArrayList<FormView2.PointData>)
        })
        data2.observe(this, Observer {
        })

        val points = ArrayList<DeviceBean.PointData>()
        points.add(p1)
        points.add(p2)
        points.add(p3)
        points.add(p4)
        points.add(p5)
        points.add(p6)
        points.add(p7)
        points.add(p8)
        points.add(p9)
        points.add(p10)
        points.add(p11)
        points.add(p12)
        points.add(p13)
        points.add(p14)
        points.add(p15)

        // postValue hands the list to the main thread later, and the observer above receives it
        // once the activity is started.
        data.postValue(points)

        findViewById<Button>(R.id.changeData).setOnClickListener {
            data2.postValue(DeviceBean.PointData(-5.5f, (System.currentTimeMillis()+1000*9).toString()))
        }
        findViewById<Button>(R.id.changeData).setOnLongClickListener {
            // p1 to p5 are the same objects as in the first list, so the shorter series repeats
            // the first five hours.
            data.postValue(ArrayList<DeviceBean.PointData>().apply {
                this.add(p1)
                this.add(p2)
                this.add(p3)
                this.add(p4)
                this.add(p5)
            })
            // Returning true consumes the long press, so the click listener on the same button
            // does not also run.
            true
        }

    }

}
