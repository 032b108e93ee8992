package com.cydelor.base.view.aiface

/**
 * The face task in progress, shared by the screens that start and follow it.
 * Only what the detail and home screens read is here so far: the task's type and whether it runs.
 */
object AiFaceState {
    private var taskType: Int = 0
    private var running = false

    @JvmStatic fun getTaskType(): Int = taskType
    @JvmStatic fun setTaskType(type: Int) { taskType = type }
    @JvmStatic fun isRunning(): Boolean = running
    @JvmStatic fun setRunning(value: Boolean) { running = value }
}
