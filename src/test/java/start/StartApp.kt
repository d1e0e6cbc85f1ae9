/*
 * Each printed screen is first given half a second and a main-looper idle so its first responses
 * can arrive. dump then walks the visible view tree, printing adapter items by toString and
 * non-empty TextView texts. tap searches the same tree depth-first for the first adapter item or
 * TextView whose text matches exactly. When a tap starts an activity, that intent builds the next
 * screen and all later taps go to it.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.ApiServer

/** The README's start: the stand-in server on 8866, the launcher under Robolectric, its screen printed; -Dtap=A,B taps entries by text. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ApiServer.start(8866)
        try {
            var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            print(activity)
            // Blank entries are dropped, so an unset property runs no taps and prints only the
            // first screen.
            for (text in System.getProperty("tap", "").split(',').filter { it.isNotBlank() }) {
                tap(activity.window.decorView, text)
                ShadowLooper.idleMainLooper()
                // If the tap started nothing, the current screen stays and is not printed again.
                val intent = shadowOf(activity).nextStartedActivity ?: continue
                // The class comes from the started intent's component name, and the intent is
                // passed on so the new screen gets its extras.
                activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                print(activity)
            }
        } finally {
            server.stop()
        }
    }

    private fun print(activity: Activity) {
        Thread.sleep(500) // lets the screen's first requests answer
        ShadowLooper.idleMainLooper()
        println("== " + activity.javaClass.simpleName)
        dump(activity.window.decorView)
    }

    private fun dump(view: View) {
        // Invisible views and their whole subtrees are skipped.
        if (view.visibility != View.VISIBLE) return
        // An AdapterView's items are printed from its adapter, and its child views are not walked.
        if (view is AdapterView<*>) for (i in 0 until view.adapter.count) println("  [" + view.adapter.getItem(i) + "]")
        else if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup && view !is AdapterView<*>) for (i in 0 until view.childCount) dump(view.getChildAt(i))
    }

    private fun tap(view: View, text: String): Boolean {
        // Clicks the first item whose toString matches, with no item view passed.
        if (view is AdapterView<*>) for (i in 0 until view.adapter.count) if (view.adapter.getItem(i).toString() == text) return view.performItemClick(null, i, i.toLong())
        if (view is TextView && view.text.toString() == text) return view.performClick()
        // any stops at the first child subtree where a tap succeeded, so at most one view is
        // tapped.
        return view is ViewGroup && (0 until view.childCount).any { tap(view.getChildAt(it), text) }
    }
}
