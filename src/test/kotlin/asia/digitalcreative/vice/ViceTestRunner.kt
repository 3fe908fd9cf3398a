package asia.digitalcreative.vice

import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.TabHost
import asia.digitalcreative.vice.data.UserInfo
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.DefaultTestLifecycle
import org.robolectric.TestLifecycle
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ThreadPoolExecutor
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowViewGroup
import rx.Observable
import stub.server.Running

/**
 * Robolectric with the stand-in server running and the app pointed at it. The platform TabHost
 * runs as it is: Robolectric's own TabHost shadow puts the tab indicators beside the TabWidget
 * instead of into it, so the empty shadows below take its place
 * (robolectric.properties names them).
 */
class ViceTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        Running.server
    }

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = ViceTestLifecycle::class.java

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
            InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stub.server").build()
}

/** Each test starts with a fresh EventBus: the screens of earlier tests stay registered on the old one. */
class ViceTestLifecycle : DefaultTestLifecycle() {
    override fun beforeTest(method: Method) {
        super.beforeTest(method)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }
}

@Implements(TabHost::class)
class PlatformTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class PlatformTabSpec

/** Runs the main looper until [done] holds; server answers arrive on it from App.pool. */
fun waitFor(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/**
 * Lets the requests that earlier tests left on App.pool finish and deliver here, so that a late
 * answer (MainActivity's favourite sync, say) cannot land in the middle of this test.
 */
fun settle() {
    val pool = App.pool as ThreadPoolExecutor
    waitFor("earlier requests") { pool.activeCount == 0 && pool.queue.isEmpty() }
}

/** Logs the seed account in through the app's own API and stores it as the app's user. */
fun signIn(app: App): UserInfo {
    settle()
    val user = app.viceAppApi!!.login("13800000000", "123456", "test-device").toBlocking().first().data!!
    app.userInfo = user
    return user
}

/** The pull gesture's end: the spinner shows and the layout's listener runs. */
fun pullToRefresh(layout: SwipeRefreshLayout) {
    layout.isRefreshing = true
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** [api] with the calls [names] failing as they do offline ("offline" is the error's message). */
inline fun <reified T : Any> failing(api: T, vararg names: String): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            if (m.name in names) Observable.error<Any>(IOException("offline")) else m.invoke(api, *(args ?: arrayOf()))
        } as T
