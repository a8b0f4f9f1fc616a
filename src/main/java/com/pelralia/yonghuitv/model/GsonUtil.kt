/*
 * Kotlin extensions that decode JSON strings into objects or lists and encode objects to JSON,
 * sharing one lazily created Gson.
 */
package com.pelralia.yonghuitv.model

import com.google.gson.Gson
import com.google.gson.JsonParser

private val gson by lazy { Gson() }

fun <T> String.fromJson(clz: Class<T>): T {
    return gson.fromJson(this, clz)
}

fun <T> String.fromJsonArray(clz: Class<T>): List<T> {
    // Each element is decoded on its own with clz, since a Class cannot carry a list's element
    // type.
    val array = JsonParser().parse(this).asJsonArray
    val list = ArrayList<T>()
    array.forEach {
        list.add(gson.fromJson(it, clz))
    }
    return list
}

fun <T> T.toJson(): String = gson.toJson(this)
