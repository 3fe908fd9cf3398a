/*
 * Shows one article in an X5 WebView inside a scroll view, with its tags and related articles
 * listed below it once the page has loaded. onCreate works out the article id from the extras and
 * requests the detail from viceApi. It then loads the article URL (with a night-mode variant),
 * hands picture articles over to PictureArticleDetailActivity, or shows the empty view. When the
 * page finishes, the content is revealed, and the page calls back through the "article" JavaScript
 * bridge to report its height and video URLs. The favourite button toggles a Realm record and, for
 * a logged-in user, mirrors the change to the server. articleDetail is filled in by the network
 * callback and read by the click handlers, the page callbacks and sharing, so each of them has to
 * cope with it still being null.
 */
package asia.digitalcreative.vice.article

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.RelatedArticleAdapter
import asia.digitalcreative.vice.article.comment.CommentActivity
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.found.ArticleListActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.vedio.FullscreenVideoPlayActivity

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback

import com.google.gson.Gson
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity

import io.realm.Realm

import java.util.HashMap

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_article_detail.*

import org.jetbrains.anko.toast

import rx.Subscription

import unnamed.process

class ArticleDetailActivity : BaseActivity() {

    /**
     * Stays null until getArticleDetail succeeds; the comment, favourite and share actions read it
     * and simply get nulls before then.
     */
    var articleDetail: ArticleDetail? = null
    /**
     * Kept so that onDestroy can unsubscribe and a late response never touches destroyed views.
     */
    var subscription: Subscription? = null
    /**
     * Reading this before onCreate assigns it throws, because of the notNull delegate; onDestroy
     * closes it.
     */
    var realm: Realm by Delegates.notNull()
    /**
     * -1 means no id was passed, which triggers the fallback of parsing an "article" JSON extra.
     */
    var articleId: Int = -1
    var articleTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_article_detail)
        realm = Realm.getDefaultInstance()

        // Hidden until onPageFinished, so that a half-loaded page is not shown.
        nestedScrollView.visibility = View.GONE

        articleId = intent.getIntExtra("articleId", -1)
        articleTitle = intent.getStringExtra("articleTitle")
        if (articleTitle == null) {
            articleTitle = ""
        }
        // Without an id, the id is taken from a serialized Article; if Gson yields null, articleId
        // stays -1 and the request still goes out with -1.
        if (articleId == -1) {
            val articleString = intent.getStringExtra("article")
            if (articleString?.length == 0) {
                finish()
                return
            }
            val article = Gson().fromJson(articleString, Article::class.java)
            if (article != null) {
                articleId = article.articleId
            }
        }

        val app = application as App
        // Progress runs in stages: 5 once the request is sent, 10 once a URL is known, then 10 to
        // 100 while the page loads.
        progressBar.setProgress(5)
        subscription = app.viceApi?.getArticleDetail(articleId)
                ?.process()
                ?.subscribe({
                    articleDetail = it
                    Log.i("article", Gson().toJson(it))

                    //Umeng
                    val data = HashMap<String, String?>()
                    data.put("article", articleDetail?.articleTitle)
                    MobclickAgent.onEvent(this, "articleRead", data)

                    // A detail with an empty URL is treated as having no content and gets the same
                    // empty view as a failed request.
                    if (!TextUtils.isEmpty(articleDetail?.url)) {
                        progressBar.setProgress(10)
                        Log.i("article", articleDetail?.url)
                        // The night preference defaults to MODE_NIGHT_NO, so night mode applies
                        // only when the preference was explicitly saved as MODE_NIGHT_YES.
                        if (PreferencesUtils.getPreferenceInt(this, "day_night_mode",
                                AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                            webView.loadUrl(articleDetail?.url + "?mode=night")
                        } else {
                            webView.loadUrl(articleDetail?.url)
                        }
                        Log.d("northwindApp", articleDetail?.url)

                        // Articles with images open the picture screen instead; the WebView load
                        // has already started, but finish() ends this activity straight away.
                        if (articleDetail?.imagesList != null && articleDetail?.imagesList!!.isNotEmpty()) {
                            val intent = Intent(this, PictureArticleDetailActivity::class.java)
                            intent.putExtra("articleId", articleId)
                            intent.putExtra("articleTitle", articleTitle)
                            startActivity(intent)
                            finish()
                            return@subscribe
                        }
                    } else {
                        empty.visibility = View.VISIBLE
                        relativeLayout.visibility = View.GONE
                        return@subscribe
                    }
                }, {
                    it.printStackTrace()
                    empty.visibility = View.VISIBLE
                    relativeLayout.visibility = View.GONE
                })

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Maps the page's 0 to 100 onto 10 to 100 with integer maths; for example, 50
                // gives 10 + 4500/100 = 55 and 100 gives exactly 100.
                progressBar.setProgress(10+newProgress*90/100)
                // The bar is only ever shown here; onPageFinished hides it again.
                if (progressBar.progress < 100) {
                    progressBar.visibility = View.VISIBLE
                }
            }
        })

        webView.setWebViewClient(object : com.tencent.smtt.sdk.WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                nestedScrollView.visibility = View.VISIBLE
                // The 100 ms delay lets the scroll view lay out its newly visible content before
                // the tags and related list are inflated.
                Handler().postDelayed({
                    showTagAndRelateArticles()
                }, 100)
                progressBar.visibility = View.GONE
                // The native full-screen button is offered only when X5 is not in use and the
                // article type equals the fixed video label. Its click runs script that passes the
                // first iframe's src to fullScreen(String).
                if (!App.isX5) {
                    if (articleDetail!!.articleType == "视频文章") {
                        btn_full_screen.visibility = View.VISIBLE
                        btn_full_screen.setOnClickListener {
                            if (webView != null)
                                webView.loadUrl("javascript:(function(){article.fullScreen(document.getElementsByTagName('iframe')[0].src)})();")
                        }
                    }
                }
                // Asks the page for its rendered height through the bridge. resize then makes the
                // WebView tall enough that the outer NestedScrollView does all the scrolling.
                view?.loadUrl("javascript:article.resize(document.body.getBoundingClientRect().height)")
                super.onPageFinished(view, url)
            }
        })

        // The page reaches this activity as window.article; on API 17 and above, only
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(this, "article")
        webView.getSettings().setDomStorageEnabled(true);

        // The app cache lives in a private app directory named "cache".
        val appCacheDir = this.getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        val settings = webView.getSettings();
        settings.setAppCachePath(appCacheDir)
        settings.setAllowFileAccess(false)
        settings.setAppCacheEnabled(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.javaScriptEnabled = true
        // Appends a fixed suffix to the default user agent; the pages served may depend on it.
        settings.setUserAgentString(settings.userAgentString + "Apple-iPhone7C2/1202.466")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the HTTPS article page load HTTP sub-resources in the platform's compatibility
            // mode, on Lollipop and later.
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        imgBtn_back.setOnClickListener {
            finish()
        }

        btn_share.setOnClickListener {
            share()
        }

        // Starts hidden; only the video branch in onPageFinished makes it visible.
        btn_full_screen.visibility = View.GONE

        btn_comment.setOnClickListener {
            // Taps before the detail has arrived are ignored, because the comment screen needs the
            // title.
            if (articleDetail != null) {
                val intent = Intent(this, CommentActivity::class.java)
                intent.putExtra("articleId", articleId)
                intent.putExtra("articleTitle", articleDetail?.articleTitle)
                startActivity(intent)
            }
        }

        // The button's initial state comes only from the local Realm copy, not from the server.
        val favArticle: FavArticle? = realm.where(FavArticle::class.java).equalTo("articleId", articleId).findFirst()
        btn_favorite.isSelected = favArticle != null
        btn_favorite.setOnClickListener {

            // The state is flipped first, so the branch below acts on the new state: selected
            // means add and unselected means remove.
            btn_favorite.isSelected = !btn_favorite.isSelected

            if (articleDetail != null) {
                //Umeng
                val data = HashMap<String, String>()
                data.put("article", articleDetail!!.articleTitle!!)
                MobclickAgent.onEvent(this, "favourite", data)
            }

            if (btn_favorite.isSelected) {
                btn_favorite.setImageResource(R.drawable.favorite_selected)

                // This is an upsert: an existing row with this articleId is reused, otherwise one
                // is created with the id as its primary key, then the detail fields are copied
                // over it.
                realm.executeTransaction { realm ->
                    var fav = realm.where<FavArticle>(FavArticle::class.java)
                            .equalTo("articleId", articleId)
                            .findFirst()
                    if (fav == null) {
                        fav = realm.createObject<FavArticle>(FavArticle::class.java, articleId)
                    }
                    fav?.articleChannel = articleDetail?.articleChannel
                    fav?.articleImagePath = articleDetail?.articleImagePath
                    fav?.articlePublishTime = articleDetail?.articlePublishTime
                    fav?.articleSummary = articleDetail?.articleSummary
                    fav?.articleTag = articleDetail?.articleTag
                    fav?.articleTitle = articleDetail?.articleTitle
                    fav?.articleType = articleDetail?.articleType
                }

                // The server copy is updated only for a logged-in user; failures are only printed
                // and the local state is kept.
                val userInfo = (application as App).userInfo
                if (userInfo != null) {
                    val article = Article()
                    article.articleChannel = articleDetail?.articleChannel
                    article.articleImagePath = articleDetail?.articleImagePath
                    // The publish time defaults to 0 when the detail has not loaded.
                    article.articlePublishTime = articleDetail?.articlePublishTime ?: 0L
                    article.articleSummary = articleDetail?.articleSummary
                    article.articleTag = articleDetail?.articleTag
                    article.articleTitle = articleDetail?.articleTitle
                    article.articleType = articleDetail?.articleType
                    article.articleId = articleId
                    // Seconds with a fractional part; for example, 1500000000123 ms becomes
                    // 1500000000.123.
                    article.favouriteTime = System.currentTimeMillis() * 1.0 / 1000
                    article.videoDuration = ""
                    val articleJson = Gson().toJson(article)
                    val timeStamp = System.currentTimeMillis() / 1000
                    // The token is concatenated with the whole-second timestamp, and md5() of that
                    // string is sent together with the same timestamp, so both must come from the
                    // same value.
                    val tokenString = userInfo.token + timeStamp
                    (application as App).viceAppApi
                            ?.addFavourite(tokenString.md5(), userInfo.userID, timeStamp, articleId, articleJson)
                            ?.process()
                            ?.subscribe({

                            }, {
                                it.printStackTrace()
                            })
                }
            } else {
                btn_favorite.setImageResource(R.drawable.favorite_unselected)
                // Removes every local row with this id, so duplicate rows would also be cleared.
                realm.executeTransaction { realm: Realm? ->
                    realm?.where(FavArticle::class.java)?.equalTo("articleId", articleId)?.findAll()?.deleteAllFromRealm()
                }

                val userInfo = (application as App).userInfo
                if (userInfo != null) {
                    val timeStamp = System.currentTimeMillis() / 1000
                    val tokenString = userInfo.token + timeStamp
                    (application as App).viceAppApi
                            ?.delFavourite(tokenString.md5(), userInfo.userID, timeStamp, articleId)
                            ?.process()
                            ?.subscribe({

                            }, {
                                it.printStackTrace()
                            })
                }
            }
        }
    }

    /**
     * Called from page script through the bridge with the iframe source; it opens the full-screen
     * player activity.
     */
    @JavascriptInterface
    public fun fullScreen(videoUrl: String) {
        val intent = Intent(this, FullscreenVideoPlayActivity::class.java)
        intent.putExtra("videoUrl", videoUrl)
        startActivity(intent)
    }

    @JavascriptInterface
    public fun resize(height: Float) {
        // Bridge calls arrive off the main thread, so the layout change is posted to the UI
        // thread.
        runOnUiThread {
            // The page reports CSS pixels, which are scaled by screen density; for example, a
            // height of 1200 at density 3.0 becomes 3600 px.
            val layoutParams = RelativeLayout.LayoutParams(resources.displayMetrics.widthPixels, (height*resources.displayMetrics.density).toInt())
            webView.layoutParams = layoutParams
        }
    }

    /**
     * Runs after every page finish. flowLayout is cleared first, so that a repeated finish does
     * not duplicate the tags.
     */
    fun showTagAndRelateArticles() {
        region_1.visibility = View.VISIBLE

        flowLayout.removeAllViews()
        articleDetail?.articleTags?.let { articleTags ->
            val inflater = LayoutInflater.from(this)
            for (tag in articleTags) {
                val child = inflater.inflate(R.layout.tag_textview, null)
                child.findViewById<TextView>(R.id.title).text = tag.name
                flowLayout.addView(child)
                child.setOnClickListener {
                    val intent = Intent(this, ArticleListActivity::class.java)
                    // The tag itself is serialized as the "category" extra for the list screen.
                    intent.putExtra("category", Gson().toJson(tag))
                    startActivity(intent)
                }
            }
        }

        // The related list may be null when the detail has not loaded or has none.
        val adapter = RelatedArticleAdapter(this, articleDetail?.relatedArticleList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Turning off nested scrolling lets the list scroll along with the outer NestedScrollView
        // rather than on its own.
        recyclerView.isNestedScrollingEnabled = false
    }

    private fun share() {
        showShare()
    }

    private fun showShare() {
        // The SDK is initialised on every share before the OnekeyShare dialog is built.
        ShareSDK.initSDK(this)
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        // title标题
        oks.setTitle(articleDetail?.articleTitle)
        // titleUrl跳转链接
        oks.setTitleUrl(articleDetail?.articleUrl)
        // text是分享文本
        oks.setText(articleDetail?.articleTitle)
        oks.setImageUrl(articleDetail?.articleShareImage)
        oks.setUrl(articleDetail?.articleUrl)
        // site是分享此内容的网站名称
        oks.setSite("Northwind")
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://northwind.example")
        oks.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
            override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {

                Log.e("northwind", platform.getName())

                // 改写二级分享动作
                if ("SinaWeibo".equals(platform.getName())) {
                    // For the SinaWeibo platform, the text is replaced with the title followed
                    // directly by the URL.
                    paramsToShare.setText(articleDetail?.articleTitle + articleDetail?.articleUrl)
                }
            }

        })
        //监听分享结果
        oks.setCallback(object : PlatformActionListener {
            // Only completed shares are logged to analytics; cancels and errors are ignored.
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                val data = HashMap<String, String?>()
                data.put("article", articleDetail?.articleTitle)
                data.put("platform", platform?.name)
                MobclickAgent.onEvent(applicationContext, "share", data)
            }

            override fun onCancel(platform: Platform?, action: Int) {

            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {

            }
        })
        oks.show(this)
    }

    override fun onPause() {
        super.onPause()
        // The WebView is paused and resumed together with the activity, so page media stops while
        // the activity is in the background.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing comes first, so that a pending response cannot reach the WebView or Realm
        // after they are destroyed and closed below.
        subscription?.unsubscribe()
        webView.destroy()
        realm.close()
    }

    /**
     * Uses the system display metrics; for example, 8 dp at density 2.0 gives 16 px.
     */
    fun dpToPx(dp: Int): Int{
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun fullScreen() {
        toast("fullScreen")
    }
}
