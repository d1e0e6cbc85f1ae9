// Toasts and logs: ToastUtil and Logger hold the logic, the other names hand on to them.
package unnamed

import android.util.Log
import android.widget.Toast
import com.example.yinleme.zhuanzhuandashi.App

object ToastUtil {
    fun show(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    fun showLong(msg: String?) = toast(msg, Toast.LENGTH_LONG)

    /**
     * Built on the application context so any caller can show one; like every Toast, it needs a
     * thread with a Looper, normally the main thread.
     */
    private fun toast(msg: String?, length: Int) = Toast.makeText(App.getInstance(), msg, length).show()
}

/**
 * ToastUtils and ToastHelper only forward to ToastUtil.
 */
object ToastUtils {
    @JvmStatic
    fun show(msg: String?) = ToastUtil.show(msg)

    fun showShort(msg: String?) = ToastUtil.show(msg)

    fun showLong(msg: String?) = ToastUtil.showLong(msg)

    /**
     * VIP notices use the long duration.
     */
    fun showVipNotice(msg: String?) = ToastUtil.showLong(msg)
}

object ToastHelper {
    @JvmStatic
    fun show(msg: String?) = ToastUtil.show(msg)

    @JvmStatic
    fun showShort(msg: String?) = ToastUtil.show(msg)

    @JvmStatic
    fun showLong(msg: String?) = ToastUtil.showLong(msg)
}

object Logger {
    /**
     * Without a tag, messages go out under "Logger".
     */
    fun log(msg: String) = log("Logger", msg)

    fun log(tag: String, msg: String) {
        // Debug level, so log filters set above debug hide these lines.
        Log.d(tag, msg)
    }

    fun debugPrint(msg: String) = log(msg)
}

object LogUtil {
    fun d(msg: String) = Logger.log(msg)

    fun i(tag: String, msg: String) = Logger.log(tag, msg)
}

object LogHelper {
    @JvmStatic
    fun log(msg: String) = Logger.log(msg)
}
