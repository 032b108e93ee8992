package com.cydelor.base.album

/**
 * One photo or video of the device gallery, as read from a MediaStore row (_id, _data, bucket).
 */
class PhotoInfo(
    var _id: Int = 0,
    var _data: String? = null,
    var uriStr: String? = null,
    var bucket_id: String? = null,
    var bucket_display_name: String? = null,
    var date_modified: Long = 0,
    var mime_type: String? = null,
) {
    var isSelected: Boolean = false

    /** The file path; the same value as [_data]. */
    val path: String? get() = _data

    override fun equals(other: Any?): Boolean =
        other is PhotoInfo && other._id == _id && other._data == _data

    override fun hashCode(): Int = 31 * _id + (_data?.hashCode() ?: 0)
}
