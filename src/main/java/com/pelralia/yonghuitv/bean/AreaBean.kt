/*
 * Data holder for an area: its name, id and device count.
 */
package com.pelralia.yonghuitv.bean

data class AreaBean(
    val areaName: String,
    val deviceNum: Int,
    val id: String
)
