/*
 * Declares the queries on the group, device and reading tables. Group and device lists can be read
 * once, or as LiveData that Room re-emits when the table changes. Every insert replaces rows whose
 * primary key already exists.
 */
package com.pelralia.yonghuitv.model.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pelralia.yonghuitv.model.db.entity.DeviceEntity
import com.pelralia.yonghuitv.model.db.entity.GroupEntity
import com.pelralia.yonghuitv.model.db.entity.TempEntity

@Dao
interface DeviceGroupDao {
    @Query("DELETE FROM GroupEntity")
    fun clearGroup()

    @Query("DELETE FROM DeviceEntity")
    fun clearDevice()

    @Query("SELECT * FROM GroupEntity")
    fun queryGroupListLiveData(): LiveData<List<GroupEntity>>

    @Query("SELECT * FROM GroupEntity")
    fun queryGroupList(): List<GroupEntity>

    /**
     * A device with the same gprsCode and snCode as a stored one overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevice(device: DeviceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupList(groupList: List<GroupEntity>)

    /**
     * Removes only the group's devices; its GroupEntity row stays.
     */
    @Query("DELETE FROM DeviceEntity WHERE groupId = :groupId")
    fun deleteDeviceByGroupId(groupId: String)

    @Query("SELECT * FROM GroupEntity WHERE id = :groupId")
    fun findGroupEntity(groupId: String): GroupEntity?

    @Query("SELECT * FROM DeviceEntity WHERE groupId = :groupId")
    fun queryDeviceListByGroupIdWithLiveData(groupId: String): LiveData<List<DeviceEntity>>

    @Query("SELECT * FROM DeviceEntity WHERE groupId = :groupId")
    fun queryDeviceListByGroupId(groupId: String): List<DeviceEntity>

    @Query("DELETE FROM TempEntity")
    fun clearTemp()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTempList(tempList: List<TempEntity>)

    /**
     * Returns all readings of one device in no set order, or an empty list if none match.
     */
    @Query("SELECT * FROM TempEntity WHERE gprsCode = :gprsCode AND snCode = :snCode")
    fun queryTempEntityByCode(gprsCode:String,snCode:String):MutableList<TempEntity>


    /**
     * Keeps readings at or after time; with time 1000, a row at 999 is deleted and one at 1000 is
     * kept.
     */
    @Query("DELETE FROM TempEntity WHERE  gprsCode = :gprsCode AND snCode = :snCode AND time < :time")
    fun deleteTempByCodeBeforeTime(gprsCode: String,snCode: String,time:Long)
}
