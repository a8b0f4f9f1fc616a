/*
 * Routes at launch: it opens LoginActivity when SPKey.TOKEN is an empty string, otherwise
 * DeviceAreaTypeActivity, then finishes itself.
 */
package com.pelralia.yonghuitv.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity
import com.pelralia.yonghuitv.ui.login.LoginActivity

class StartActivity : AppCompatActivity(){

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goTarget()
    }
    private fun goTarget(){
        startActivity(
            Intent(
                this,
                if (SPKey.TOKEN=="") LoginActivity::class.java else DeviceAreaTypeActivity::class.java
            )
        )
        // Finishing removes this activity from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }
}
