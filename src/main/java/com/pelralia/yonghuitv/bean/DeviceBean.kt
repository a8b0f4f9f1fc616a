/*
 * Data holder for one device's state: temperature, running flags, error message, alarm strings and
 * timed temperature readings.
 */
package com.pelralia.yonghuitv.bean

data class DeviceBean(
    val deviceName: String,
    val temperature: Float,
    val isRefrigeration: Boolean,
    val isFan: Boolean,
    val isDefrosting: Boolean,
    val isRuningNormal: Boolean,
    val runErrMsg: String,
    val temperaturePointList: ArrayList<PointData>,
    val alarmList: List<String>
) {
    data class PointData(val temperature: Float, val time: String)
}
