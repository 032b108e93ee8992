package com.cydelor.base.view.aitask

/** What [TaskStateAlterDialog] tells: an AI task is still running. */
enum class DialogType {
    Running
}
