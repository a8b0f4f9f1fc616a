// Stand-in for the views that the Kotlin Android Extensions plugin would synthesize for
// activity_login (that compiler plugin can't be loaded by kotlin-maven-plugin): each is a
// findViewById on the activity.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelralia.yonghuitv.R

val Activity.userNameRel: RelativeLayout get() = findViewById(R.id.userNameRel)
val Activity.userNameEt: EditText get() = findViewById(R.id.userNameEt)
val Activity.pwdNameRel: RelativeLayout get() = findViewById(R.id.pwdNameRel)
val Activity.pwdEt: EditText get() = findViewById(R.id.pwdEt)
val Activity.loginSubBtn: Button get() = findViewById(R.id.loginSubBtn)
val Activity.clear: TextView get() = findViewById(R.id.clear)
