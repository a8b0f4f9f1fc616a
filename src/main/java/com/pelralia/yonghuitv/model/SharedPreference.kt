/*
 * Shortcuts that build a Preference keyed by a string, or by a class's name with that class set
 * for JSON.
 */
package com.pelralia.yonghuitv.model

inline fun <reified T> String.delegate(default: T) = Preference(this, default)

inline fun <reified T> Class<T>.delegate(default: T) = Preference(name, default)
        .type(this)
