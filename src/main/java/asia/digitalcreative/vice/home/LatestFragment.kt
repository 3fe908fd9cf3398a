/*
 * Builds a home screen with a square banner carousel, a short list of the newest articles, a
 * horizontal popular list, an optional topic list and a paged list of all articles that grows as
 * the user scrolls. afterCreate wires each list to its adapter and then calls updateData.
 * updateData resets paging and starts two requests: page 0 of all articles and the home-page
 * bundle, whose articles past the first ten are put in front of the paged list. When the bundle
 * has a shake article that was not shaken today, the accelerometer is watched, and a hard shake
 * posts a message to handler, which shows the shake dialog. onLoadMore appends the next page,
 * while onPause and onDestroyView cancel pending requests.
 */
package asia.digitalcreative.vice.home

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.NormalArticleAdapter
import asia.digitalcreative.vice.article.adapter.PopularArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.ShakeArticle
import asia.digitalcreative.vice.home.latest.SubjectAdapter
import asia.digitalcreative.vice.home.latest.banner.CycleViewFragment
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener
import com.baoyz.widget.PullRefreshLayout
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseFragment
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import rx.Subscription

class LatestFragment : BaseFragment(), SensorEventListener, LoadMoreListener {

    var cyclerViewFragment: CycleViewFragment? = null
    var latestArticleAdapter: NormalArticleAdapter? = null
    var allArticleAdapter: NormalArticleAdapter? = null
    var popularArticleAdapter: PopularArticleAdapter? = null
    var subjectAdapter: SubjectAdapter? = null
    /**
     * Set from each successful home-page response and read by handler when the shake dialog is
     * built, so the dialog shows the article from the latest response.
     */
    var shakeArticle: ShakeArticle? = null
    var image_yy: ImageView? = null
    /**
     * Index of the next all-articles page to request; reset to 0 by updateData and raised by one
     * on each emitted page, so onLoadMore always asks for the page after the last one received.
     */
    var page = 0
    var subscription1: Subscription? = null
    var allArticlesSubscription: Subscription? = null
    var homePageSubscription: Subscription? = null

    override fun getLayoutId(): Int = R.layout.fragment_latest


    override fun afterCreate(savedInstanceState: Bundle?) {

        cyclerViewFragment = childFragmentManager.findFragmentById(R.id.circle_img) as CycleViewFragment?
        image_yy = mRootView?.findViewById<ImageView>(R.id.image_yy)
        // The topic list starts hidden; the home-page handler makes it visible only once the
        // subject adapter reports at least one item.
        view.findViewById<View>(R.id.recyclerViewTopic).visibility = View.GONE
        latestArticleAdapter = NormalArticleAdapter(this)
        allArticleAdapter = NormalArticleAdapter(this)
        popularArticleAdapter = PopularArticleAdapter(this, null)


        view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).adapter = latestArticleAdapter
        view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).isNestedScrollingEnabled = false

        view.findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerViewAll).adapter = allArticleAdapter
        view.findViewById<RecyclerView>(R.id.recyclerViewAll).isNestedScrollingEnabled = false

        // Each vertical list gets a divider that matches its layout manager's orientation; the
        // popular list below uses its own drawable and a horizontal orientation.
        var dividerItemDecoration = DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).context, (view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(context.resources.getDrawable(R.drawable.divider))
        view.findViewById<RecyclerView>(R.id.recyclerViewHomePage).addItemDecoration(dividerItemDecoration)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view.findViewById<RecyclerView>(R.id.recyclerViewPopular).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(R.id.recyclerViewPopular).adapter = popularArticleAdapter
        view.findViewById<RecyclerView>(R.id.recyclerViewPopular).isNestedScrollingEnabled = false

        dividerItemDecoration = DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerViewPopular).context, (view.findViewById<RecyclerView>(R.id.recyclerViewPopular).layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(context.resources.getDrawable(R.drawable.popular_divider))
        view.findViewById<RecyclerView>(R.id.recyclerViewPopular).addItemDecoration(dividerItemDecoration)

        dividerItemDecoration = DividerItemDecoration(view.findViewById<RecyclerView>(R.id.recyclerViewAll).context, (view.findViewById<RecyclerView>(R.id.recyclerViewAll).layoutManager as LinearLayoutManager).orientation)
        dividerItemDecoration.setDrawable(context.resources.getDrawable(R.drawable.divider))
        view.findViewById<RecyclerView>(R.id.recyclerViewAll).addItemDecoration(dividerItemDecoration)

        subjectAdapter = SubjectAdapter(this, null)
        view.findViewById<RecyclerView>(R.id.recyclerViewTopic).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerViewTopic).adapter = subjectAdapter
        view.findViewById<RecyclerView>(R.id.recyclerViewTopic).isNestedScrollingEnabled = false

        // Pull-to-refresh reruns the full reload, which clears the paged list and starts again
        // from page 0.
        view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { updateData() }
        // Runs after every adapter is attached, because the response callbacks write straight into
        // those adapters.
        updateData()
        // Registers this fragment as the LoadMoreListener of the scroll view, which drives
        // onLoadMore.
        view.findViewById<NestedScrollView>(R.id.nestedScrollView).addLoadMoreListener(this)

        val displayMetrics = resources.displayMetrics
        val frameLayout = view.findViewById<FrameLayout>(R.id.view_cycler)
        val layoutParams = frameLayout.layoutParams
        // Setting the height to the screen width makes the banner area square.
        layoutParams.height = displayMetrics.widthPixels
    }

    private fun updateData() {
        val app = activity.application as App
        // Clearing the list and setting page to 0 before the new request means page 0 is fetched
        // again and its items are not appended to stale data.
        allArticles.clear()
        allArticleAdapter?.notifyDataSetChanged()
        page = 0
        // An older page or home-page request must not land in the list rebuilt here.
        allArticlesSubscription?.unsubscribe()
        homePageSubscription?.unsubscribe()
        allArticlesSubscription = app.viceApi?.getAllArticles(0)
            ?.process()
            ?.subscribe(
                { data ->
                    allArticles.addAll(data)
                    allArticleAdapter?.articles = allArticles
                    // The counter moves once per emission, so the next onLoadMore requests the
                    // following page.
                    page += 1
                },
                {},
                {}
            )
        homePageSubscription = app.viceAppApi?.getHomePageData()?.process()?.subscribe(
            { result ->
                run {
                    val code = result.code
                    // The spinner is stopped on every response, including non-200 codes, so a
                    // failed refresh does not stay spinning.
                    view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    if (code == 200) {
                        subjectAdapter?.subjects = result.data?.article
                        subjectAdapter?.notifyDataSetChanged()
                        shakeArticle = result.data?.shake
                        val currentDate = Date(System.currentTimeMillis())
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val today = sdf.format(currentDate)
                        // With the default of 0 the formatted day can never equal today, so a user
                        // who has never shaken sees the shake entry.
                        val day = PreferencesUtils.getPreferenceLong(activity, "shakeDay1", 0)
                        val shakedDay = sdf.format(Date(day))
                        val time = PreferencesUtils.getPreferenceLong(activity, "forShow1", 0)
                        // Whole hours since the preview dialog was last shown, cut down by integer
                        // division; for example 6.9 hours gives 6 and no dialog, while 7.5 hours
                        // gives 7 and it shows. The default of 0 gives a huge interval, so the
                        // first visit shows it.
                        val interval = (System.currentTimeMillis() - time) / (1000 * 60 * 60)
                        if (!TextUtils.isEmpty(result.data?.foreshow) && interval > 6) {
                            // The time is saved before the dialog is posted, so a refresh inside
                            // the next few hours will not queue it again.
                            PreferencesUtils.setPreference(activity, "forShow1", System.currentTimeMillis())
                            // The dialog is posted with a 100 ms delay on the fragment's handler,
                            // so it is shown after this callback has returned.
                            handler.postDelayed({
                                MobclickAgent.onEvent(context, "firstpageshow")
                                val newFragment = ForShowDialogFragment.newInstance(result.data?.foreshow)
                                newFragment.show(activity.supportFragmentManager, "dialog")
                            }, 100)
                        }

                        // The shake entry is offered only when the response carries a shake
                        // article and the saved shake day, formatted as yyyy-MM-dd, differs from
                        // today's.
                        if (shakeArticle == null || today == shakedDay) {
                            image_yy?.visibility = View.GONE
                        } else {
                            image_yy?.visibility = View.VISIBLE
                            Glide.with(this@LatestFragment).load(result.data?.banner).into(image_yy)

                            // The accelerometer listener is registered only here, so after onPause
                            // removes it, listening resumes only when updateData runs again.
                            sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                            vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            if (sensorManager != null) {
                                sensorManager!!.registerListener(
                                        this@LatestFragment,
                                        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                        SensorManager.SENSOR_DELAY_NORMAL
                                )
                            }
                        }

                        if ((subjectAdapter?.itemCount ?: 0) > 0) {
                            view.findViewById<View>(R.id.recyclerViewTopic).visibility = View.VISIBLE
                        }
                        view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                        cyclerViewFragment?.setCycle(false)
                        cyclerViewFragment?.setData(result.data?.bannerArticleList, null)

                        cyclerViewFragment?.setIndicatorCenter()

                        cyclerViewFragment?.setWheel(false)

                        val size = result.data?.articleList?.size ?: 0
                        // The newest list is capped at ten items; for example, with 14 articles
                        // items 0 to 9 go here and items 10 to 13 go into the all-articles list.
                        if (size > 10) {
                            latestArticleAdapter?.articles = result.data?.articleList?.subList(0, 10)
                        } else {
                            latestArticleAdapter?.articles = result.data?.articleList
                        }
                        latestArticleAdapter?.notifyDataSetChanged()

                        popularArticleAdapter?.articles = result.data?.popularArticleList
                        popularArticleAdapter?.notifyDataSetChanged()

                        if (size > 10) {
                            // The leftover articles are inserted at index 0, so they come before
                            // any paged items, whichever of the two requests finishes first. The
                            // non-null assertion holds because size is above 10 only when the list
                            // exists.
                            allArticles.addAll(0, result.data?.articleList?.subList(10, size)!!)
                            allArticleAdapter?.articles = allArticles
                        }
                    }
                }
            }) { throwable -> view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false) }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Pausing stops shake detection and cancels in-flight requests, so no callback touches the
     * views while the fragment is not in front.
     */
    override fun onPause() {
        super.onPause()
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
        if (subscription1 != null) {
            subscription1!!.unsubscribe()
        }
        if (allArticlesSubscription != null) {
            allArticlesSubscription!!.unsubscribe()
        }
        if (homePageSubscription != null) {
            homePageSubscription!!.unsubscribe()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (subscription1 != null) {
            subscription1!!.unsubscribe()
        }
        if (allArticlesSubscription != null) {
            allArticlesSubscription!!.unsubscribe()
        }
        if (homePageSubscription != null) {
            homePageSubscription!!.unsubscribe()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Values are accelerometer readings in m/s², gravity included. A reading above 19 on any axis
     * counts as a shake; for example x = 20 triggers it, while a phone lying still, at about 9.8
     * on one axis, does not.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        val values = event!!.values
        val x = values[0].toDouble()
        val y = values[1].toDouble()
        val z = values[2].toDouble()
        val medumValue = 19
        if (abs(x) > medumValue || abs(y) > medumValue || abs(z) > medumValue) {
            vibrator?.vibrate(200)
            val msg = Message()
            // The empty message only triggers handler, which opens the shake dialog.
            handler.sendMessage(msg)

            // The listener is removed and the manager is cleared, so one shake produces only one
            // dialog.
            sensorManager?.unregisterListener(this)
            sensorManager = null
            image_yy?.visibility = View.GONE
            MobclickAgent.onEvent(context, "shake")
            // Storing now as the shake day hides the shake entry until the formatted date changes.
            PreferencesUtils.setPreference(activity, "shakeDay1", System.currentTimeMillis())
        }
    }

    /**
     * Non-null from the moment the home-page handler registers the listener until a shake clears
     * it.
     */
    private var sensorManager: SensorManager? = null
    private var vibrator: Vibrator? = null

    /**
     * Created with no Looper argument, so it runs messages on the looper of the thread that
     * constructs the fragment.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val ft = fragmentManager.beginTransaction()
            // Any fragment already tagged "dialog" in this manager is removed inside the same
            // transaction, so two dialogs with that tag are not stacked.
            val prev = fragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            // Adding the transaction to the back stack lets the back key undo the dialog
            // transaction.
            ft.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = ShakeDialogFragment.newInstance(shakeArticle)
            newFragment.show(ft, "dialog")

        }
    }

    /**
     * A single list backs allArticleAdapter. It is filled by paged requests and by the home page's
     * leftover articles, and only updateData clears it.
     */
    val allArticles = ArrayList<Article>()

    override fun onLoadMore() {
        Log.d("Vice", "onLoadMore")
        if (allArticlesSubscription != null) {
            // A page request still in flight is cancelled before this one starts; page only moves
            // when a response arrives, so a cancelled request is asked for again with the same
            // index.
            allArticlesSubscription!!.unsubscribe()
        }
        val app = activity.application as App
        allArticlesSubscription = app.viceApi?.getAllArticles(page)
            ?.process()
            ?.subscribe(
                { data ->
                    allArticles.addAll(data)
                    allArticleAdapter?.articles = allArticles
                    page += 1
                },
                {},
                { view.findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false) }
            )
    }
}
