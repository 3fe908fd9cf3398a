package asia.digitalcreative.vice

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(ViceTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainWithFiveTabs() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.tabHost.tabWidget
        val labels = (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.textview).text.toString() }
        assertEquals(listOf("首页", "视频", "发现", "频道", "我"), labels)
        assertEquals(0, main.tabHost.currentTab)
        assertEquals(Color.parseColor("#161616"), (tabs.getChildAt(0).background as ColorDrawable).color)
        assertEquals(Color.parseColor("#252525"), (tabs.getChildAt(1).background as ColorDrawable).color)
    }
}
