/*
 * Response shape for a device list: each device carries its name, gprsCode and snCode, its current
 * run readings, and its recorded temperature points as value-and-time pairs.
 */
package com.pelralia.yonghuitv.model.http.bean

class Device(
    val devices: List<BaseData>
) {

    class BaseData(
        val name: String,
        val gprsCode: String,
        val snCode: String,
        val runData: RunData,
        val temps: List<Temp>
    )

    class RunData(
        val temp: Double,
        val online:Boolean,
        val state: Int,
        val compressor: Int,
        val fan: Int,
        val defrost:Int,
        val probe: Int,
        val sensor1:Int,
        val sensor2:Int,
        val sensor3:Int,
        val sensor4:Int,
        val sensor5:Int
    )

    class Temp(
        val value: Double,
        val time: Long
    )

}
