package com.cydelor.edit.save.view

/** One saved picture on the share page: its file and its width / height ratio. */
class PreviewItem(val source: String, val ratio: Float)
