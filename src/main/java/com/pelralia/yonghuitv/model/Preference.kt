/*
 * Property delegate that keeps one value in SharedPreferences under name. Long, String, Int,
 * Boolean and Float use the matching getter or setter, picked from the runtime type of default or
 * of the value. Any other type is written as JSON and read back through clz, which type() must set
 * first. init must run before any read or write, because prefs is lateinit.
 */
package com.pelralia.yonghuitv.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

class Preference<T>(val name: String, private val default: T) {

    companion object {
        lateinit var prefs: SharedPreferences
        fun init(context: Context) {
            prefs = context.getSharedPreferences("RinnaiSharedPreference", Context.MODE_PRIVATE)
        }
        fun clear(){
            // Removes every key in the file, not only this delegate's, so token and selected group
            // are wiped alike.
            prefs.edit().clear().apply()
        }
    }

    var clz: Class<T>? = null

    fun type(clz: Class<T>): Preference<T> {
        this.clz = clz
        return this
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return try {
            // With a default of 0L, for example, the value is read with getLong.
            findPreference(name, default)
        } catch (e: IllegalArgumentException) {
            // Types without a native preference getter are stored as JSON strings
            val v = prefs.getString(name, "")
            val c = clz
            // Without a stored string or without clz, default is returned.
            if (v != "" && c != null) {
                v!!.fromJson(c)
            } else {
                default
            }
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun findPreference(name: String, default: T): T = with(prefs) {
        // A null default matches no branch and throws, which sends getValue to the JSON path.
        val res: Any = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("can not get this type")
        }!!
        res as T
    }

    @SuppressLint("CommitPrefEdits")
    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> {
                // getValue can read such values back only after type() has supplied clz.
                putString(name, value.toJson())
            }
        }.apply()
    }

}
