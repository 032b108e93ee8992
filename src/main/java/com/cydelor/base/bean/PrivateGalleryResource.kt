package com.cydelor.base.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A media file moved into the private gallery: its path (the key), when it was saved and created
 * (ms), its size (bytes), duration (ms, 0 for a photo) and pixel size.
 */
@Entity(tableName = "private_gallery_resource")
data class PrivateGalleryResource(
    @PrimaryKey var resourcePath: String,
    var saveTime: Long,
    var fileCreateTime: Long,
    var size: Long,
    var duration: Long,
    var width: Int,
    var height: Int
)
