/*
 * Tests the article detail screens and provides helpers that other tests in this package share.
 * openArticle builds a screen with a row's extras. start launches whatever Intent a screen
 * recorded. platformView reaches the platform WebView inside the X5 one. finishPage plays the
 * page-loaded callback, and row lays out a list so one of its rows can be clicked. Since no page
 * really loads, each test drives the WebView by hand: it reads the shadow's last loaded URL, calls
 * the registered WebViewClient and invokes the `article` bridge by reflection. API answers are
 * changed by replacing app.viceApi with a delegating object or a failing proxy.
 */
package asia.digitalcreative.vice.article

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.api.ViceApi
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.failing
import asia.digitalcreative.vice.found.ArticleListActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.vedio.FullscreenVideoPlayActivity
import asia.digitalcreative.vice.waitFor
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_article_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.subjects.PublishSubject
import java.net.URL
import java.time.Duration

/**
 * A getter, so each use reads the current test's application rather than one kept from an earlier
 * test.
 */
val app get() = RuntimeEnvironment.getApplication() as App

/** Opens a detail screen with the extras the article adapters send for a row. */
fun <T : Activity> openArticle(cls: Class<T>, id: Int): T = Robolectric.buildActivity(cls, Intent(app, cls)
        .putExtra("articleId", id).putExtra("articleTitle", "")
        .putExtra("article", Gson().toJson(Article(articleId = id)))).setup().get()

/** Starts the activity an Intent names, as the system would. */
fun start(intent: Intent): Activity = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()

/** The platform WebView inside the screen's X5 WebView (X5's core is not loaded here). */
fun platformView(a: Activity) = a.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView

/** What the platform does when the page has loaded: calls the WebViewClient the app registered. */
fun finishPage(a: Activity) {
    val view = platformView(a)
    // The URL handed to the callback is the one last loaded. The 100 ms of looper time then lets
    // any work the callback posts run.
    shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

fun row(list: RecyclerView, position: Int): View {
    // Robolectric lays nothing out by itself. Measuring at 480 px wide with unbounded height and
    // then laying out makes the list bind its rows, so the view holder at position exists; the !!
    // fails if it does not.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
    list.layout(0, 0, 480, list.measuredHeight)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(ViceTestRunner::class)
class ArticleDetailTest {
    @Test
    fun showsPageTagsAndRelatedAndPlaysVideoFullScreen() {
        val a = openArticle(ArticleDetailActivity::class.java, 1)
        // articleDetail is set once the server's answer arrives. Its URL is loaded at once, while
        // the scroll area holding tags and related articles stays hidden until the page finishes.
        waitFor("detail") { a.articleDetail != null }
        val detail = a.articleDetail!!
        assertEquals(detail.url, shadowOf(platformView(a)).lastLoadedUrl)
        assertEquals(View.GONE, a.nestedScrollView.visibility)

        finishPage(a)
        assertEquals(View.VISIBLE, a.nestedScrollView.visibility)
        assertEquals(View.GONE, a.btn_full_screen.visibility)
        val tags = (0 until a.flowLayout.childCount).map { a.flowLayout.getChildAt(it) as TextView }
        assertEquals(detail.articleTags!!.map { it.name }, tags.map { it.text.toString() })
        // Tags appear in the flow layout in the server's order, and the related list holds four
        // articles.
        assertEquals(4, a.recyclerView.adapter!!.itemCount)
        // The page's script then reports its height through the `article` bridge.
        val pageBridge = shadowOf(platformView(a)).getJavascriptInterface("article")
        // Float::class.java is the primitive float type, which matches resize(float). The height
        // is given in dp: 500 becomes 500 times the density, truncated to pixels, so density 2
        // gives 1000.
        pageBridge.javaClass.getMethod("resize", Float::class.java).invoke(pageBridge, 500f)
        assertEquals((500 * a.resources.displayMetrics.density).toInt(), a.webView.layoutParams.height)

        // A tag lists the articles of its topic.
        tags[0].performClick()
        // The tag click opens ArticleListActivity titled with the tag, and its list includes
        // article 1 itself.
        val list = start(shadowOf(a).nextStartedActivity) as ArticleListActivity
        waitFor("tag list") { list.adapter != null }
        assertEquals(tags[0].text, list.findViewById<TextView>(R.id.text_title).text)
        assertTrue(list.articles.any { it.articleId == 1 })

        // The first related article is a video article.
        row(a.recyclerView, 0).performClick()
        // Clicking related row 0 opens another detail screen, here for a video article.
        val video = start(shadowOf(a).nextStartedActivity) as ArticleDetailActivity
        waitFor("video detail") { video.articleDetail != null }
        assertEquals("视频文章", video.articleDetail!!.articleType)
        val page = shadowOf(platformView(video)).lastLoadedUrl
        // What X5's start-up reports on a device without its core (its report comes when X5 is ready).
        App.isX5 = false
        finishPage(video)
        // With isX5 false, a finished video page shows the full-screen button. Its click loads a
        // javascript call to article.fullScreen( into the page rather than starting a screen.
        assertEquals(View.VISIBLE, video.btn_full_screen.visibility)
        video.btn_full_screen.performClick()
        assertTrue(shadowOf(platformView(video)).lastLoadedUrl.contains("article.fullScreen("))
        // What that script does in the page: hands the first iframe's src to the `article` bridge.
        val src = Regex("<iframe src=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1]
        val bridge = shadowOf(platformView(video)).getJavascriptInterface("article")
        bridge.javaClass.getMethod("fullScreen", String::class.java).invoke(bridge, src)

        // The bridge call starts FullscreenVideoPlayActivity, which loads the iframe src itself;
        // its exit button finishes it.
        val player = start(shadowOf(video).nextStartedActivity) as FullscreenVideoPlayActivity
        assertEquals(src, shadowOf(platformView(player)).lastLoadedUrl)
        player.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun nightModePageAndPictureArticleHandedOn() {
        // With night mode stored, the screen appends ?mode=night to the page URL.
        PreferencesUtils.setPreference(app, "day_night_mode", AppCompatDelegate.MODE_NIGHT_YES)
        val a = openArticle(ArticleDetailActivity::class.java, 19)
        // For article 19 the screen loads its page, hands the id on to
        // PictureArticleDetailActivity and finishes, so waiting on isFinishing waits for the
        // server's answer.
        waitFor("detail") { a.isFinishing }
        assertEquals(a.articleDetail!!.url + "?mode=night", shadowOf(platformView(a)).lastLoadedUrl)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PictureArticleDetailActivity::class.java.name, next.component!!.className)
        assertEquals(19, next.getIntExtra("articleId", -1))
    }

    @Test
    fun detailArrivingAfterLeavingOpensNothing() {
        // The PublishSubject holds the answer back until the test emits it, so the screen can be
        // destroyed while its request is still open.
        val late = PublishSubject.create<ArticleDetail>()
        val api = app.viceApi!!
        // Kotlin delegation keeps every other ViceApi call on the real API; only getArticleDetail
        // is replaced.
        app.viceApi = object : ViceApi by api { override fun getArticleDetail(articleId: Int?) = late }
        val screen = Robolectric.buildActivity(ArticleDetailActivity::class.java, Intent(app, ArticleDetailActivity::class.java)
                .putExtra("articleId", 19)).setup()
        // hasObservers turns true once the screen has subscribed, which shows the request is
        // pending.
        waitFor("request") { late.hasObservers() }
        screen.pause().stop().destroy()
        // Article 19's real detail, which would otherwise hand on to the picture screen, is
        // emitted after destroy, and nothing may be started.
        late.onNext(api.getArticleDetail(19).toBlocking().first())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun articleWithoutUrlOrOfflineShowsEmptyView() {
        // The server's detail of article 2 with no page address.
        val api = app.viceApi!!
        app.viceApi = object : ViceApi by api {
            // map empties the url of the server's answer before the screen receives it.
            override fun getArticleDetail(articleId: Int?) = api.getArticleDetail(articleId).map { it.url = ""; it }
        }
        val a = openArticle(ArticleDetailActivity::class.java, 2)
        waitFor("empty view") { a.empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.relativeLayout.visibility)
        // With no URL nothing is loaded into the WebView, and the empty view takes the content
        // layout's place.
        assertEquals(null, shadowOf(platformView(a)).lastLoadedUrl)

        // failing makes getArticleDetail emit an IOException with message "offline", and the
        // screen shows the same empty view.
        app.viceApi = failing(api, "getArticleDetail")
        val offline = openArticle(ArticleDetailActivity::class.java, 1)
        waitFor("empty view offline") { offline.empty.visibility == View.VISIBLE }
    }
}
