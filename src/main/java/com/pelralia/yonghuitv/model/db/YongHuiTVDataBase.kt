/*
 * Provides one in-memory Room database over the group, device and reading tables, so its rows are
 * lost when the process ends. Callers get it through get and reach the tables via deviceGroupDao.
 * They may wrap several DAO calls in transaction so those calls commit together.
 */
package com.pelralia.yonghuitv.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelralia.yonghuitv.model.db.dao.DeviceGroupDao
import com.pelralia.yonghuitv.model.db.entity.DeviceEntity
import com.pelralia.yonghuitv.model.db.entity.GroupEntity
import com.pelralia.yonghuitv.model.db.entity.TempEntity

@Database(entities = [GroupEntity::class, DeviceEntity::class, TempEntity::class], version = 1)
abstract class YongHuiTVDataBase : RoomDatabase() {
    fun transaction(block: () -> Unit) {
        beginTransaction()
        try {
            block()
            setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful, a failed block is rolled back here and its error
            // reaches the caller.
            endTransaction()
        }
    }

    companion object {
        private var instance: YongHuiTVDataBase? = null

        /**
         * Builds the database on the first call; later calls return that same instance and ignore
         * their context.
         */
        fun get(context: Context): YongHuiTVDataBase {
            if (instance == null) {
                instance = Room.inMemoryDatabaseBuilder(context, YongHuiTVDataBase::class.java).build()
            }
            return instance!!
        }
    }

    abstract fun deviceGroupDao(): DeviceGroupDao
}
