/*
 * Room turns each annotated method into SQL on the private_gallery_resource table.
 */
package com.cydelor.base.bean

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Access to the private_gallery_resource table; PrivateGalleryDao_Impl is the implementation. */
@Dao
interface PrivateGalleryDao {
    /**
     * REPLACE overwrites the row when the path already exists, since resourcePath is the primary
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg objects: PrivateGalleryResource)

    @Query("delete from private_gallery_resource where resourcePath=:files")
    fun delete(vararg files: String)

    /**
     * Newest files first, by fileCreateTime.
     */
    @Query("select * from private_gallery_resource order by fileCreateTime desc")
    fun getAll(): List<PrivateGalleryResource>
}
