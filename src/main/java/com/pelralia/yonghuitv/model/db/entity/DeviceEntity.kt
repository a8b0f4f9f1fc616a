/*
 * Room row for one device's status. A device is identified by its gprsCode and snCode pair, so one
 * snCode may appear under several gprsCodes.
 */
package com.pelralia.yonghuitv.model.db.entity

import androidx.room.Entity

@Entity ( primaryKeys = ["gprsCode", "snCode"])
class DeviceEntity(
        val groupId :String,
        val name :String,
        val gprsCode: String,
        val snCode: String,
        val temp: Double,
        val online: Boolean,
        val state: Int,
        val compressor: Int,
        val fan: Int,
        val defrost: Int,
        val probe:Int,
        val sensor1:Int,
        val sensor2:Int,
        val sensor3:Int,
        val sensor4:Int,
        val sensor5:Int

)
