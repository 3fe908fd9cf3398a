/*
 * Shows a picture-style article: a swipeable gallery of its images, sized to fill the screen below
 * the bars, above a web view of the article body, followed by tags and related articles. onCreate
 * resolves the article id from the intent and sizes the gallery. It then requests the article
 * detail, and when that arrives it loads the web page and builds the gallery pages from the image
 * list. The web view's page-finished callback fills the tags and related list, while the favorite
 * button keeps a local Realm row in step and, for a logged-in user, mirrors each change to the
 * server. onDestroy cancels the request, destroys the web view and closes the Realm opened in
 * onCreate.
 */
package asia.digitalcreative.vice.article

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.GestureDetectorCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.SmallArticleAdapter
import asia.digitalcreative.vice.article.comment.CommentActivity
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.found.ArticleListActivity
import asia.digitalcreative.vice.util.PreferencesUtils

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity

import io.realm.Realm

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_picture_article_detail.*

import rx.Subscription

import unnamed.process

class PictureArticleDetailActivity : BaseActivity() {

    /**
     * Set only by the detail request's success callback, so until it arrives the comment button
     * does nothing and favorite and share read null fields.
     */
    var articleDetail: ArticleDetail? = null
    /**
     * Kept so onDestroy can cancel the detail request if the screen closes before it returns.
     */
    var subscription: Subscription? = null
    /**
     * Gallery height in pixels from onCreate, used by the scroll listener as the threshold for
     * showing the bottom bar.
     */
    var view_image_height: Int = 0
    /**
     * Assigned at the end of onCreate, after the touch listener that forwards to it, which is why
     * that listener uses a safe call.
     */
    var gestureDetector: GestureDetectorCompat? = null

    private var scrollY = 0
    private var y = 0f
    /**
     * With Delegates.notNull, reading handler or realm before onCreate assigns them throws
     * IllegalStateException.
     */
    var handler:Handler by Delegates.notNull()
    /**
     * Opened in onCreate and closed in onDestroy; every query and transaction here runs on it from
     * the main thread.
     */
    var realm:Realm by Delegates.notNull()
    /**
     * -1 means no id was passed, which makes onCreate fall back to the JSON article extra.
     */
    var articleId = -1
    var articleTitle: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_article_detail)

        realm = Realm.getDefaultInstance()
        handler = Handler()

        text_title.text = ""
        back.setOnClickListener { finish() }

        articleId = intent.getIntExtra("articleId", -1)
        articleTitle = intent.getStringExtra("articleTitle") ?: ""
        // Without an id extra, the id is taken from a Gson-parsed "article" extra, and an empty
        // string ends the activity at once.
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

        // Reads the platform's status bar height by resource name, falling back to 20dp rounded
        // up, e.g. density 2.75 gives ceil(55.0) = 55 pixels.
        var statusBarHeight = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        if (statusBarHeight <= 0) {
            //状态栏高度 =   20dp
            statusBarHeight = Math.ceil((20 * resources.displayMetrics.density).toDouble()).toInt()
        }


        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels

        // The gallery fills the screen minus the title bar and status bar, e.g. 1920 - 144 - 63 =
        // 1713 pixels.
        view_image.layoutParams.height = height - titleBar.layoutParams.height - statusBarHeight

        view_image.requestLayout()

        view_image_height = view_image.layoutParams.height

        // The bottom bar stays hidden until the scroll listener finds the gallery scrolled past.
        bottom.visibility = View.GONE


        val app = application as App

        // Progress goes 5 before the request, 10 when the detail arrives, then follows the web
        // page mapped into 10–100; on a request error only the stack trace is printed and the bar
        // stays at 5.
        progressBar.setProgress(5)
        subscription = app.viceApi?.getArticleDetail(articleId)?.process()?.subscribe({
            articleDetail = it
            progressBar.setProgress(10)

            val map = HashMap<String, String?>()
            map.put("article", articleDetail?.articleTitle)
            MobclickAgent.onEvent(this@PictureArticleDetailActivity, "articleRead", map)

            // Night mode is read from the stored "day_night_mode" preference, defaulting to
            // MODE_NIGHT_NO, and is passed to the page as a query parameter.
            if (PreferencesUtils.getPreferenceInt(this@PictureArticleDetailActivity, "day_night_mode",
                    AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                webView.loadUrl(articleDetail?.url + "?mode=night" )
            } else {
                webView.loadUrl(articleDetail?.url)
            }

            // The pager is built only here because createViews reads the detail's image list.
            viewPager.adapter = ViewPagerAdapter(createViews())
            indicator.setViewPager(viewPager)
            // The counter shows only with more than one image, e.g. three images give "1 of 3",
            // and onPageSelected writes position + 1, so the third page reads "3 of 3".
            if (viewPager.adapter.count > 1) {
                indicatorText.text = "1" + " of " + viewPager.adapter.count
            } else {
                indicatorText.text = ""
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    if (viewPager.adapter.count > 1) {
                        indicatorText.text = "" + (position + 1) + " of " + viewPager.adapter.count
                    } else {
                        indicatorText.text = ""
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }, { it.printStackTrace() })

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Maps the web view's 0–100 progress onto 10–100, so the bar never drops below the
                // 10 set once the detail arrives. For example, newProgress = 50 gives
                // 50*90/100 + 10 = 55, and newProgress = 100 gives exactly 100.
                progressBar.progress = newProgress * 90 / 100 + 10
                // Hides the bar once the mapped progress reaches 100.
                if (progressBar.progress >= 100) {
                    progressBar.visibility = View.GONE//加载完网页进度条消失
                }
            }
        })

        webView.webViewClient = object : WebViewClient() {
            // Tags and related articles are filled only after the page body finishes loading, so
            // they appear beneath it.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                showTagAndRelateArticles()
                progressBar.visibility = View.GONE//加载完网页进度条消失
            }
        }

        webView.settings.domStorageEnabled = true
        // App cache goes into the app-private "cache" directory, with DOM storage and JavaScript
        // on and the default cache mode.
        val appCacheDir = this.applicationContext.getDir("cache", Context.MODE_PRIVATE).path
        val webSettings = webView.settings
        webSettings.setAppCachePath(appCacheDir)
        webSettings.allowFileAccess = false
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true
        // Appends a fixed suffix to the web view's default user agent.
        webSettings.userAgentString = webSettings.userAgentString + "Apple-iPhone7C2/1202.466"

        // Allows mixed HTTP and HTTPS content in compatibility mode; the setting exists only from
        // API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        btn_share.setOnClickListener { share() }
        btn_comment.setOnClickListener {
            // Opens comments only once the detail has loaded, passing the id and its title.
            if (articleDetail != null){
                val intent = Intent(this, CommentActivity::class.java)
                intent.putExtra("articleId", articleId)
                intent.putExtra("articleTitle", articleDetail!!.articleTitle)
                startActivity(intent)
            }
        }

        // Initial favorite state is whether a local FavArticle row with this id exists.
        if (realm.where(FavArticle::class.java).equalTo("articleId", articleId).findFirst() != null) {
            btn_favorite.isSelected = true
        } else {
            btn_favorite.isSelected = false
        }

        btn_favorite.setOnClickListener {

            // Toggles first, then branches on the new state, so selected means "add" and
            // unselected means "remove".
            btn_favorite.isSelected = !btn_favorite.isSelected
            if (btn_favorite.isSelected) {

                btn_favorite.setImageResource(R.drawable.favorite_selected)

                // Inside one transaction, reuses the row for this id or creates one keyed by
                // articleId, then copies the detail's fields into it.
                realm.executeTransaction { realm: Realm ->
                    var favArticle: FavArticle? = realm.where(FavArticle::class.java).equalTo("articleId", articleId).findFirst()
                    if (favArticle == null) {
                        favArticle = realm.createObject(FavArticle::class.java, articleId)
                    }

                    favArticle?.articleChannel = articleDetail?.articleChannel
                    favArticle?.articleImagePath = articleDetail?.articleImagePath
                    favArticle?.articlePublishTime = articleDetail?.articlePublishTime
                    favArticle?.articleSummary = articleDetail?.articleSummary
                    favArticle?.articleTag = articleDetail?.articleTag
                    favArticle?.articleTitle = articleDetail?.articleTitle
                    favArticle?.articleType = articleDetail?.articleType

                }

                // Server sync happens only for a logged-in user; the token is the md5 of the user
                // token followed by the seconds timestamp, e.g. token "abc" at time 1000 hashes
                // "abc1000".
                val userInfo = (application as App).userInfo
                if (userInfo != null){

                    // Builds an Article copy for the server as JSON; a missing publish time
                    // becomes 0L and a missing id becomes 0.
                    val article = Article()
                    article.articleChannel = articleDetail?.articleChannel
                    article.articleImagePath = articleDetail?.articleImagePath
                    article.articlePublishTime = articleDetail?.articlePublishTime ?: 0L
                    article.articleSummary = articleDetail?.articleSummary
                    article.articleTag = articleDetail?.articleTag
                    article.articleTitle = articleDetail?.articleTitle
                    article.articleType = articleDetail?.articleType
                    article.articleId = articleDetail?.articleId ?: 0
                    val json = Gson().toJson(article)
                    val time = System.currentTimeMillis() / 1000
                    val token = (userInfo.token + time).md5()

                    (application as App).viceAppApi?.addFavourite(token, userInfo.userID, time, articleId, json)?.process()?.subscribe({}, {
                        it.printStackTrace()
                    })
                }

            } else {

                btn_favorite.setImageResource(R.drawable.favorite_unselected)

                // Deletes every row with this id in a transaction; with no matching row nothing
                // changes.
                realm.executeTransaction({ realm.where(FavArticle::class.java).equalTo("articleId", articleId).findAll().deleteAllFromRealm() })

                val userInfo = (application as App).userInfo
                if (userInfo != null){
                    val time = System.currentTimeMillis() / 1000
                    val token = (userInfo.token + time).md5()

                    (application as App).viceAppApi?.delFavourite(token, userInfo.userID, time, articleId)?.process()?.subscribe({}, {
                        it.printStackTrace()
                    })
                }

            }
        }

        // Shows the bottom bar when the pager's visible rect top reaches minus the gallery height
        // and hides it when the rect starts at (0, 0); between the two, the bar keeps its current
        // visibility.
        nestedScrollView.setOnScrollChangeListener { nestedScrollView: NestedScrollView?, scrollX: Int, newScrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            scrollY = newScrollY

            val rect = Rect()
            viewPager.getLocalVisibleRect(rect)

            if (rect.left == 0 && rect.top == 0) {
                bottom.visibility = View.GONE
            }
            if (rect.top <= -view_image_height) {
                bottom.visibility = View.VISIBLE
            }
        }

        // Feeds touches to the gesture detector and returns false so the scroll view still handles
        // them.
        nestedScrollView.setOnTouchListener { view, motionEvent ->
            gestureDetector?.onTouchEvent(motionEvent)
            false
        }

        gestureDetector = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            // Records the vertical distance from the gesture's start and returns false, so the
            // scroll is never consumed.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                Log.d("zineApp", "onScroll:" + distanceX + "," + distanceY)
                if (e1 != null && e2 != null) {
                    y = e2.y - e1.y
                    Log.d("zineApp", "onScroll:" + y)
                }
                return false
            }
        })

    }

    /**
     * Runs on every page-finished call, so removeAllViews first keeps tag chips from repeating;
     * each chip opens ArticleListActivity with its tag as a JSON "category" extra.
     */
    private fun showTagAndRelateArticles() {
        region_1.visibility = View.VISIBLE



        flowLayout.removeAllViews()
        articleDetail?.articleTags?.let {
            val mInflater = LayoutInflater.from(this@PictureArticleDetailActivity)
            for (tag in articleDetail!!.articleTags!!) {
                val view = mInflater.inflate(R.layout.tag_textview, null)

                val textview = view.findViewById<TextView>(R.id.title)
                textview.text = tag.name
                flowLayout.addView(view)

                view.setOnClickListener({
                    val intent = Intent(this@PictureArticleDetailActivity, ArticleListActivity::class.java)
                    intent.putExtra("category", Gson().toJson(tag))
                    startActivity(intent)
                })
            }
        }

        val adapter = SmallArticleAdapter(this@PictureArticleDetailActivity, articleDetail?.relatedArticleList)
        recyclerView.layoutManager = LinearLayoutManager(this@PictureArticleDetailActivity)
        recyclerView.adapter = adapter
        // Nested scrolling is off so the outer NestedScrollView alone scrolls the related list.
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onPause() {
        // Pauses the web view before the activity's own pause, and onResume resumes it after.
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending request, destroys the web view, and closes the Realm last.
        subscription?.unsubscribe()
        webView.destroy()
        realm.close()
    }



    fun showViewPagerPosition(position: Int) {

    }

    /**
     * Makes one page per image URL, each screen-wide and loaded by Glide as a bitmap through
     * MyTransformation, with the same default drawable as placeholder and error image; with no
     * image list the result is empty, leaving the pager blank.
     */
    internal fun createViews(): List<View> {
        val views = ArrayList<View>()
        articleDetail?.imagesList?.let {
            val mInflater = LayoutInflater.from(this)
            for(url in articleDetail!!.imagesList!!){

                val view = mInflater.inflate(R.layout.item_image, null)
                val image = view.findViewById<ImageView>(R.id.image)

                image.layoutParams.width = resources.displayMetrics.widthPixels

                Glide.with(this).load(url).asBitmap().transform(MyTransformation(this))
                    .placeholder(R.drawable.vice_default_3).error(R.drawable.vice_default_3).into(view.findViewById<ImageView>(R.id.image))

                views.add(view)
            }
        }
        return views
    }


    /**
     * Pages are prebuilt views; instantiateItem adds the view and returns the view itself as the
     * page key, which isViewFromObject compares against.
     */
    inner class ViewPagerAdapter(private val mListViews: List<View>) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(mListViews[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            return mListViews[position]
        }

        override fun getCount(): Int {
            return mListViews.count()
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }

    inner class MyTransformation(context: Context) : BitmapTransformation(context) {

        /**
         * Glide uses this string as part of the cache key for transformed bitmaps.
         */
        override fun getId(): String {
            // Return some id that uniquely identifies your transformation.
            return "ypy_transform"
        }

        override fun transform(pool: BitmapPool?, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Scale to the screen width, keeping the aspect ratio
            val w = resources.displayMetrics.widthPixels
            // Scales the height by the same ratio as the width, multiplying before dividing so
            // integer division loses less. For example, an 800x600 bitmap on a 1080-wide screen
            // gives 600*1080/800 = 810. The requested outWidth and outHeight are
            // ignored.
            val h = toTransform.getHeight()  * w / toTransform.getWidth()
            // The false filter flag picks the faster, unfiltered scaling.
            return Bitmap.createScaledBitmap(toTransform, w, h, false)
        }

    }

    private fun share(){
        showShare()
    }



    /**
     * Sets up the share sheet on every share, with SSO disabled during authorization; its title,
     * link, text and image come from the detail, which are null before it loads.
     */
    private fun showShare() {
        ShareSDK.initSDK(this)
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()

        // title标题
        oks.setTitle(this.articleDetail?.articleTitle);
        // titleUrl 跳转链接
        oks.setTitleUrl(this.articleDetail?.articleUrl);
        // text是分享文本
        oks.setText(this.articleDetail?.articleTitle);
        oks.setImageUrl(this.articleDetail?.articleShareImage);//网络图片rul
        oks.setUrl(this.articleDetail?.articleUrl)
        oks.setSite("Zine")
        oks.setSiteUrl("http://zine.example")

        // 启动分享GUI
        oks.show(this);
    }


}
