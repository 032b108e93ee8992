/*
 * Answers the permission tip dialog for one photo event: cancel unselects it and redraws the
 * gallery, agree reruns GalleryAiPhoto.onPhotoSelected with it.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent
import com.cydelor.base.dialog.PermissionTipDialog

class SelectionDialogCallback(private val event: PhotoEvent?,
                              private val photo: GalleryAiPhoto) : PermissionTipDialog.PermissionTipListener {

    override fun onCancel() {
        event!!.photoInfo.isSelected = false
        photo.iGallery.updateGalleryView()
    }

    override fun onAgree() {
        photo.onPhotoSelected(event!!)
    }
}
