// Stand-in for the views that the Kotlin Android Extensions plugin would synthesize for
// activity_device_area_type (that compiler plugin can't be loaded by kotlin-maven-plugin): each
// is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_device_area_type

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.yonghuitv.R

val Activity.titleRightRel: RelativeLayout get() = findViewById(R.id.titleRightRel)
val Activity.userNameTv: TextView get() = findViewById(R.id.userNameTv)
val Activity.openOffImg: ImageView get() = findViewById(R.id.openOffImg)
val Activity.deviceAreaList: RecyclerView get() = findViewById(R.id.deviceAreaList)
