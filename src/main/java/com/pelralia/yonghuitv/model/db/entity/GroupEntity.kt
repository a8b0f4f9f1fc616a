/*
 * Room row for one device group, keyed by id.
 */
package com.pelralia.yonghuitv.model.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class GroupEntity(
        val groupName: String,
        val count :Int,
        @PrimaryKey val id: String
)
