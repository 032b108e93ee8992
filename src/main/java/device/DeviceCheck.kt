package device

import android.app.ActivityManager
import android.content.Context
import com.cydelor.common.utils.AppContextHolder

/** Whether this device counts as low end (the system's low-RAM flag). */
object DeviceCheck {
    @JvmStatic
    fun isLowEnd(): Boolean {
        val am = AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.isLowRamDevice
    }
}
