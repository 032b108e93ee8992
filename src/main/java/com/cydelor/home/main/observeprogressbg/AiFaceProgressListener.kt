package com.cydelor.home.main.observeprogressbg

import com.cydelor.base.bean.TemplateItem

/** The results of an AI face task that home shows once the task is done. */
interface AiFaceProgressListener {
    fun onImagesReady(imagePath: List<String>, template: TemplateItem)
    fun onSavedPathReady(savedPath: String, template: TemplateItem)
}
