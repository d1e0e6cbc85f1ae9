// Login/VIP checks, analytics, the SMS-code countdown and the permission tip.
package unnamed

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.example.yinleme.zhuanzhuandashi.App
import com.umeng.analytics.MobclickAgent

object LoginUtil {
    /** Guests hold a server session too (counted as visitors), so their visit count can be fetched. */
    fun isLogin() = true

    fun needVip(ctx: Context) = App.isVip != "1"
}

/** Analytics events for the paid-feature funnel. */
object VipHelper {
    fun get() = this

    /**
     * The event id carries the handle type, so "pdftoimage" is logged as "page_open_pdftoimage".
     */
    fun onPageOpened(act: Activity, handleType: String) = MobclickAgent.onEvent(act, "page_open_$handleType")

    fun onFreeUsesExhausted(act: Activity, handleType: String) = MobclickAgent.onEvent(act, "free_used_up_$handleType")
}

/** The 60-second SMS-code countdown shared by every BindPhoneActivity. */
object CodeCountdown {
    /**
     * Process-wide end time, so a newly opened screen resumes the same countdown.
     */
    private var endAt = 0L

    fun getInstance() = this

    fun start() {
        // Measured on elapsedRealtime, which wall-clock changes do not move; calling start again
        // restarts the full minute.
        endAt = SystemClock.elapsedRealtime() + 60_000
    }

    /**
     * Rounds up: 59.001 s left shows 60 and 0.5 s shows 1; before any start or after the end the
     * result is 0.
     */
    fun remainingSeconds() = maxOf(0L, (endAt - SystemClock.elapsedRealtime() + 999) / 1000).toInt()
}

object AppManager {
    fun getInstance() = this

    fun release() = PermissionTipManager.getInstance().dismiss()
}

/** The tip that explains a permission request; no screen shows one yet, so there is nothing to hide. */
object PermissionTipManager {
    @JvmStatic
    fun getInstance() = this

    fun dismiss() {}
}
