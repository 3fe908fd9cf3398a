/*
 * Hosts the app's five bottom tabs, each a fragment with its own icon and label, and colours the
 * selected one. While the screen is in the foreground it watches connectivity and shows a blocking
 * alert whenever no network is available. On creation it registers for EventBus events, starts a
 * background sync of favourites for a logged-in user and resumes or pauses push according to a
 * stored preference. Event handlers recreate the screen on a theme switch and store a flag when a
 * new message arrives.
 */
package asia.digitalcreative.vice

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView

import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.event.DayNightSwitchEvent
import asia.digitalcreative.vice.event.NewMessageEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.util.PreferencesUtils

import com.google.gson.Gson
import com.xiaomi.mipush.sdk.MiPushClient

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert

import unnamed.process

class MainActivity : AppCompatActivity() {

    /**
     * Indexed in parallel with fragmentArray and the label array in initTabhost, so all three must
     * keep the same length and order, five entries each.
     */
    private val image_normal = intArrayOf(R.drawable.tab_home, R.drawable.tab_vedio, R.drawable.tab_found,
            R.drawable.tab_channel, R.drawable.tab_my)
    private val fragmentArray = arrayOf<Class<*>>(TabHomeFragment::class.java, TabVideoFragment::class.java, TabFoundFragment::class.java
            , TabChannelFragment::class.java, TabMyFragment::class.java)
    var alertDialog: AlertDialog? = null
    /**
     * Any existing dialog is dismissed before a new one is assigned, so repeated disconnect
     * broadcasts leave at most one alert on screen. The alert cannot be cancelled by back or an
     * outside tap, only by its button or a later broadcast reporting an available network.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    alertDialog?.dismiss()

                } else {
                    alertDialog?.dismiss()
                    alertDialog = alert {
                        title("你掉线了")
                        message("先接上再说 # 互联网最棒了")
                        okButton {
                            this@alert.dismiss()
                        }
                        cancellable(false)
                    }.show().dialog
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before tabHost is used, since that view comes from it; setup must
        // also precede initTabhost, because tabs cannot be added before setup.
        setContentView(R.layout.activity_main)
        tabHost.setup(applicationContext, supportFragmentManager, R.id.realTabContent)
        initTabhost()
        EventBus.getDefault().register(this)
        updateFavorite()
        // Push defaults to on when the "push" preference has never been stored.
        if (PreferencesUtils.getPreferenceBoolean(this, "push", true)) {
            MiPushClient.resumePush(this, null)
        } else {
            MiPushClient.pausePush(this, null)
        }
    }

    /**
     * Registering here and unregistering in onPause keeps the two calls paired; unregistering a
     * receiver that is not registered throws, so neither call should move without the other.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
    }

    // Uploads the locally stored favourites, then stores server favourites that are missing locally
    private fun updateFavorite() {
        val userInfo = (application as App).userInfo
        if (userInfo != null) {
            // The upload runs on this thread; the fetched favourites are stored on the main thread,
            // where process() delivers them. Each Realm instance opened here is closed on the
            // thread that opened it.
            Thread(Runnable {
                val commRealm = Realm.getDefaultInstance()
                commRealm.executeTransaction {
                    val favArticles = it.where(FavArticle::class.java).findAll()
                    for (favArticle in favArticles) {
                        val article = Article()
                        article.articleChannel = favArticle?.articleChannel
                        article.articleImagePath = favArticle?.articleImagePath
                        // A null stored value falls back to 0 for the publish time and the id.
                        article.articlePublishTime = favArticle?.articlePublishTime ?: 0L
                        article.articleSummary = favArticle?.articleSummary
                        article.articleTag = favArticle?.articleTag
                        article.articleTitle = favArticle?.articleTitle
                        article.articleType = favArticle?.articleType
                        article.articleId = favArticle?.articleId ?: 0
                        val favJson = Gson().toJson(article)
                        // The token hashes the user token joined with the time in seconds, and the
                        // same time is sent with it; for example, 12345678 ms becomes time 12345,
                        // and md5 is applied to the user token followed by "12345".
                        val time = System.currentTimeMillis() / 1000
                        val token = (userInfo.token + time).md5()
                        (application as App).viceAppApi?.addFavourite(token, userInfo.userID, time, article.articleId, favJson)?.process()?.subscribe({}, { it.printStackTrace() })
                    }
                }
                commRealm.close()
                (application as App).viceAppApi?.getFavourite(userInfo.userID)?.process()?.subscribe({ result ->
                    if (result.code == 200) {
                        if (result.data != null) {
                            val commRealm = Realm.getDefaultInstance()
                            commRealm.executeTransaction {
                                for (data in result.data!!) {
                                    val articleId = data.articleDetail.articleId
                                    // Server favourites are added only when their id is absent
                                    // locally, so existing local entries are never overwritten,
                                    // and no second object with the same primary key is created.
                                    val existing = commRealm.where(FavArticle::class.java).equalTo("articleId", articleId).findFirst()
                                    if (existing == null) {
                                        val favArticle = commRealm.createObject(FavArticle::class.java, articleId)
                                        favArticle.articleChannel = data.articleDetail.articleChannel
                                        favArticle.articleImagePath = data.articleDetail.articleImagePath
                                        favArticle.articlePublishTime = data.articleDetail.articlePublishTime
                                        favArticle.articleSummary = data.articleDetail.articleSummary
                                        favArticle.articleTag = data.articleDetail.articleTag
                                        favArticle.articleTitle = data.articleDetail.articleTitle
                                        favArticle.articleType = data.articleDetail.articleType
                                    }
                                }
                            }
                            commRealm.close()
                        }
                    }
                }, { it.printStackTrace() })

            }).start()

        }
    }

    override fun onDestroy() {
        // Unregistering here matches the registration in onCreate, including when recreate()
        // destroys and rebuilds the activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initTabhost() {
        // These labels also serve as tab tags, so each must be unique and the changed-listener
        // receives one of them.
        val textArray = arrayOf("首页", "视频", "发现", "频道", "我")
        for (i in 0..fragmentArray.size - 1) {
            val view = layoutInflater.inflate(R.layout.tab_item_view, null)
            val ig_item = view.findViewById<ImageView>(R.id.imageview)
            ig_item.setImageResource(image_normal[i])
            val tv_item = view.findViewById<TextView>(R.id.textview)
            tv_item.text = textArray[i]
            val tabSpec = tabHost.newTabSpec(textArray[i]).setIndicator(view)
            tabHost.addTab(tabSpec, fragmentArray[i], null)

        }
        // updateTab is called once here so the initial tab is highlighted before any tab change
        // occurs.
        tabHost.tabWidget.setDividerDrawable(null)
        updateTab(tabHost)
        tabHost.setOnTabChangedListener {
            tabHost.setCurrentTabByTag(it)
            updateTab(tabHost)

        }

    }

    /**
     * Walks every indicator view by position, assuming each came from tab_item_view and so
     * contains an i_selected view. The current tab gets a darker background and a white indicator
     * strip. Every other tab paints the strip in its own background colour, which hides it.
     */
    private fun updateTab(tabHost: TabHost) {
        for (i in 0..tabHost.tabWidget.childCount - 1) {
            val view = tabHost.tabWidget.getChildAt(i)
            val i_selected = view.findViewById<View>(R.id.i_selected)
            if (tabHost.currentTab == i) {
                view.setBackgroundColor(Color.parseColor("#161616"))
                i_selected.setBackgroundColor(Color.parseColor("#ffffff"))
            } else {
                view.setBackgroundColor(Color.parseColor("#252525"))
                i_selected.setBackgroundColor(Color.parseColor("#252525"))
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DayNightSwitchEvent) {
        // Recreating the activity rebuilds the whole screen, including the tabs and their colours,
        // after a day/night switch event.
        runOnUiThread {
            recreate()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewMessage(event: NewMessageEvent) {
        // Stores a persistent flag for other screens to read; this class sets it to true and never
        // clears it.
        PreferencesUtils.setPreference(this, "newMessage", true)
    }
}
