package tasklevel

import com.cydelor.base.AppSettings2

/** The queue level an AI task is created with: VIP users' tasks go in the faster queue (1). */
object TaskLevelProvider {
    @JvmStatic
    fun currentLevel(): Int = if (AppSettings2.isVipOrDebug(false)) 1 else 0
}
