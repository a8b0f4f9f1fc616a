/*
 * Room row for one timed value of a device; a device and time pair is unique.
 */
package com.pelralia.yonghuitv.model.db.entity

import androidx.room.Entity

@Entity ( primaryKeys = ["gprsCode", "snCode","time"])
class TempEntity constructor(
        val gprsCode: String,
        val snCode: String,
        val value: Double,
        val time: Long
)
