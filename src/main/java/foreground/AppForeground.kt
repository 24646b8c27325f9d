package foreground

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo

/** Tells from the system's importance of this process whether the app is seen by the user. */
object AppForeground {
    fun isInForeground(): Boolean {
        val info = RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }
}
