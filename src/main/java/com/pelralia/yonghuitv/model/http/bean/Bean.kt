/*
 * Generic response wrapper that pairs a success flag with its payload data.
 */
package com.pelralia.yonghuitv.model.http.bean

data class Bean<T>(
    val success: Boolean,
    val data: T,
)
