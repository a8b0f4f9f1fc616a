/*
 * Login screen for a TV remote: it wires focus highlighting and keyboard navigation for the
 * username and password rows, checks input lengths, and passes the credentials to LoginModel. Two
 * LiveData streams from the model are then observed: msg is shown as toasts, and a non-null
 * userInfo saves the username to SPKey, opens DeviceAreaTypeActivity and finishes this screen. A
 * separate clear button wipes three DAO tables on a background coroutine and resets the stored
 * token. At startup, storage permissions are requested when write access is missing.
 */
package com.pelralia.yonghuitv.ui.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.bean.UserBean
import com.pelralia.yonghuitv.model.LoginModel
import com.pelralia.yonghuitv.model.SPKey
import com.pelralia.yonghuitv.model.db.YongHuiTVDataBase
import com.pelralia.yonghuitv.ui.area.DeviceAreaTypeActivity

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    //登录中心
    private val loginModel: LoginModel by lazy {
        // Created on first access and scoped to this activity, so it keeps the same instance for
        // the activity's lifetime.
        ViewModelProviders.of(this).get(LoginModel::class.java)
    }

    private var REQUEST_EXTERNAL_STORAGE = 0
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initListener()
        //2,验证权限
        val permission =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the write permission is checked, but both read and write are requested together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //3,弹出“确认存储权限”窗口
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        }
    }

    private fun initListener() {
        // Each row mirrors focus into its selected state, so a selector background can highlight
        // the focused row.
        userNameRel.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        userNameRel.setOnClickListener { userNameEt.requestFocus() }
        // The Next action moves focus to the password field; returning true consumes the action.
        userNameEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                pwdEt.requestFocus()
                true
            } else false
        }
        userNameEt.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                // Puts the caret after the existing text, so for "1380" it lands at position 4.
                userNameEt.setSelection(userNameEt.text.toString().length)
        }

        pwdNameRel.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        pwdNameRel.setOnClickListener { pwdEt.requestFocus() }
        pwdEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm: InputMethodManager =
                    v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the soft keyboard and then submits by the same path as the login button.
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                login()
                true
            } else false
        }
        pwdEt.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) pwdEt.setSelection(pwdEt.length()) }
        loginSubBtn.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        loginSubBtn.setOnClickListener { login() }


        clear.setOnClickListener {
            clearDB()
        }

        // The label is red while focused and white otherwise.
        clear.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                clear.setTextColor(Color.WHITE)
            } else {
                clear.setTextColor(Color.RED)
            }
        }

    }

    /**
     * The table clears run on the IO dispatcher, off the main thread; a GlobalScope job is not
     * cancelled when this activity is destroyed.
     */
    private fun clearDB() = GlobalScope.launch(Dispatchers.IO) {
        val dao = YongHuiTVDataBase.get(this@LoginActivity).deviceGroupDao()
        dao.clearTemp()
        dao.clearDevice()
        dao.clearGroup()
        SPKey.TOKEN = ""
        // View changes must happen on the main thread, so the label update is posted back.
        runOnUiThread {
            clear.setText(R.string.clear_finish)
        }
    }

    private fun login() {
        val userName = userNameEt.text.toString()
        val pwd = pwdEt.text.toString()

        // The username must be 1 to 11 characters, so 12 characters shows the error toast and
        // stops here; the password allows 1 to 20.
        if (userName.isEmpty() || userName.length > 11) {
            Toast.makeText(
                this, resources.getString(R.string.username_input_error),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (pwd.isEmpty() || pwd.length > 20) {
            Toast.makeText(this, resources.getString(R.string.pwd_input_error), Toast.LENGTH_SHORT)
                .show()
            return
        }
        loginModel.login(userName, pwd)
        // LiveData ignores a second observe call with the same observer and owner, so repeated
        // logins do not stack observers.
        loginModel.msg.observe(this, messageObserver)
        loginModel.userInfo.observe(this, userInfoObserver)
    }

    private val messageObserver = Observer<String> {
        Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
    }

    private val userInfoObserver = object : Observer<UserBean> {
        override fun onChanged(it: UserBean?) {
            // Null values are skipped; the first non-null user ends the login flow.
            it?.let {
                SPKey.USERNAME = it.username
                startActivity(Intent(this@LoginActivity, DeviceAreaTypeActivity::class.java))
                // The observer removes itself before finishing, so a later value cannot start
                // navigation again.
                loginModel.userInfo.removeObserver(this)
                finish()
            }
        }

    }
}
