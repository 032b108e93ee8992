package com.lanbetec.facefusion.observer

import com.cydelor.base.bean.TemplateItem

/** The template's ids on the AI services, from its extra settings ("" when unset). */
val TemplateItem.projectId: String get() = extraObject?.projectId.orEmpty()
val TemplateItem.modelId: String get() = extraObject?.modelId.orEmpty()
val TemplateItem.templateId: String get() = extraObject?.templateId.orEmpty()
