/*
 * Shows a swipeable banner of articles, with one square image page per article, a row of dot
 * indicators and optional timed auto-advance. onCreateView must run before setData, because
 * setData uses the pager and indicator layout that onCreateView finds. setData fills the views
 * list and the dots, and the inner adapter serves those same View objects as pages. onPageSelected
 * and showNext keep currentPostion and the selected dot in step. A parent pager can be locked via
 * disableParentViewPagerTouchEvent and is unlocked again each time this pager goes idle.
 */
package asia.digitalcreative.vice.home.latest.banner

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.extension.getScreenWidth

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.quavoria.widget.customviepager.BaseViewPager

class CycleViewFragment : Fragment(), ViewPager.OnPageChangeListener {

    private var mImageCycleViewListener: ImageCycleViewListener? = null
    var viewPager: BaseViewPager? = null

    private var parentViewPager: BaseViewPager? = null
    private var infos: List<Article>? = null
    private var adapter: ViewPagerAdapter? = null
    /**
     * Holds one inflated page per article, in the same order as infos, so a pager position is also
     * an index into infos.
     */
    private val views = ArrayList<View>()
    /**
     * True only between onCreateView and onDestroyView; showNext stops rescheduling itself once it
     * turns false.
     */
    private var viewCreated: Boolean = false
    private var isCycle = false
    private var isWheel = false
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private var time = 5000
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set to the current time each time the pager settles into the idle state.
     */
    private var releaseTime: Long = 0
    /**
     * Index of the page shown, written by onPageSelected and by showNext; the click callback
     * reports it.
     */
    var currentPostion = 0
        private set
    private var indicatorLayout: LinearLayout? = null
    private val WHEEL = 100
    private val WHEEL_WAIT = 101

    /** 指示器集合  */
    private var indicators = arrayOfNulls<ImageView>(0)
    /** 当前滚动是否处于滑动也  */
    private var isScrolling = false
    /** 之前的指示图标offset  */
    internal var oldPosition = 0
    private var viewPagerFragmentLayout: FrameLayout? = null


    /**
     * 填入数据
     *
     * @param list 文章集合
     * @param listener 监听图片点击的回调对象
     * @param showPosition 显示的offset
     */
    @JvmOverloads
    fun setData(list: List<Article>?, listener: ImageCycleViewListener?, showPosition: Int = 0) {
        this.mImageCycleViewListener = listener
        this.infos = list
        views.clear()
        // On null or empty input, only the views are cleared and the pager told at once, while
        // the old dots stay.
        if (list == null || list.size == 0) {
            refreshData()
            return
        }

        for (article in list) {
            // The page is inflated without a parent and is attached later by the adapter's
            // instantiateItem.
            val layout = LayoutInflater.from(context).inflate(R.layout.item_banner_article, null)
            val width = context.getScreenWidth()
            // The height is set equal to the screen width, so each banner image is square.
            val height = width

            val img = layout.findViewById<ImageView>(R.id.img)
            val articleTitle = layout.findViewById<TextView>(R.id.articleTitle)
            val articleChannelDate = layout.findViewById<TextView>(R.id.articleChannelDate)

            img.layoutParams = RelativeLayout.LayoutParams(width, height)
            articleTitle.text = article.articleTitle
            articleChannelDate.text = "${article.articleTag} - ${article.showDate}"
            views.add(layout)
            Glide.with(this).load(article.articleImagePath).into(img)
            // When a listener is set, the adapter's instantiateItem replaces this click handler
            // with one that calls the listener instead.
            layout.setOnClickListener {
                val intent = Intent(activity, ArticleDetailActivity::class.java).apply {
                    putExtra("articleId", article.articleId)
                    putExtra("articleTitle", article.articleTitle)
                    putExtra("article", Gson().toJson(article))
                }
                activity.startActivity(intent)
            }
        }


        //设置指示符图标并显示
        val size = views.size
        Log.d("Quavoria", "ivSize=$size")
        // Builds one dot per page. The dots are indexed like views, so onPageSelected can address
        // them by pager position.
        indicators = arrayOfNulls(size)
        indicatorLayout!!.removeAllViews()
        for (i in indicators.indices) {
            val indatorView = LayoutInflater.from(activity).inflate(R.layout.viewpager_indicator, null)
            indicators[i] = indatorView.findViewById<ImageView>(R.id.image_indicator)
            indicatorLayout!!.addView(indatorView)
        }

        adapter = ViewPagerAdapter()

        //滚动图片右下指示器视图
        setIndicator(0)
        // The pager starts over at page 0, so the positions kept from the old list go too.
        oldPosition = 0
        currentPostion = 0
        viewPager!!.addOnPageChangeListener(this)
        viewPager!!.adapter = adapter
        // Clamps the requested start page to a valid index. For example, showPosition 5 with 3
        // articles falls back to 0.
        var show = showPosition
        if (show < 0 || show >= views.size) {
            show = 0
        }
        viewPager!!.currentItem = show
    }

    /**
     * 指示器底部居中显示
     */
    fun setIndicatorCenter() {

        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Puts a 15 px left margin on the dot row while keeping it bottom-centred in its
        // RelativeLayout parent.
        layoutParams.setMargins(15, 0, 0, 0)
        indicatorLayout!!.layoutParams = layoutParams
    }

    /**
     * 是否循环
     *
     * @param cycle
     */
    fun setCycle(cycle: Boolean) {
        isCycle = cycle
    }

    /**
     * 是否轮播，默认间隔为5000ms，当轮播开启时循环自动开启
     *
     * @param wheel
     */
    fun setWheel(wheel: Boolean) {
        isWheel = wheel
        // isCycle is set to true whether the wheel is being turned on or off.
        isCycle = true
        if (wheel) {
            // Schedules only the first advance. Each later one is posted by showNext itself.
            handler.postDelayed(object :Runnable{
                override fun run() {
                    showNext()
                }
            }, time.toLong())
        }
    }

    private fun showNext() {
        var currentItem = viewPager!!.currentItem
        // Advances from currentPostion and wraps to the start. For example, with 3 pages and
        // currentPostion 2, the next index 3 is not below 3, so it wraps to 0.
        currentItem = currentPostion + 1
        if (currentItem < views.size) {
            currentPostion = currentItem
        } else {
            currentPostion = 0
        }
        viewPager!!.currentItem = currentPostion
        // Reposts itself only while the fragment's view exists, so the chain ends after
        // onDestroyView.
        if (viewCreated) {
            handler.postDelayed(object :Runnable{
                override fun run() {
                    showNext()
                }
            }, time.toLong())
        }

    }

    /**
     * 还原高度
     */
    fun releaseHeight() {
        // Needs the fragment view to exist. It then asks the adapter to rebuild its pages through
        // refreshData.
        view!!.layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        refreshData()
    }

    fun setTime(time: Int) {
        this.time = time
    }

    /**
     * 刷新视图
     */
    fun refreshData() {
        // Does nothing before the first non-empty setData, since the adapter is created there.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 隐藏
     */
    fun hide() {
        viewPagerFragmentLayout!!.visibility = View.GONE
    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    override fun onPageScrollStateChanged(state: Int) {
        /** 有UP的touch事件触发，手指未离开屏幕，还在滑动中  */
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Set while the user drags the pager and cleared on any other state.
            isScrolling = true
        } else {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Gives touch scrolling back to the parent pager once this pager has settled.
                if (parentViewPager != null) {
                    parentViewPager!!.setScrollable(true)
                }
                releaseTime = System.currentTimeMillis()
                // Jumps, without animation, to the page held in currentPostion.
                viewPager!!.setCurrentItem(currentPostion, false)
            }
            isScrolling = false
        }
    }

    /**
     * ViewPager的监听器 当前页面被滑动时调用
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * 事件监听，此方法是页面跳转完后得到调用
     */
    override fun onPageSelected(position: Int) {
        // With no dots, as before setData, nothing is tracked, including currentPostion.
        if (indicators != null && indicators!!.size > 0) {
            currentPostion = position
            // Turns the previous dot back to the unselected look before marking the new one, so
            // only one dot appears selected.
            if (indicators[oldPosition] != null) {
                indicators[oldPosition]!!.setBackgroundResource(R.drawable.dot_home_banner_unselect)
            }
            if (indicators[position] != null) {
                indicators[position]!!.setBackgroundResource(R.drawable.dot_home_banner_select)
            }

            oldPosition = position
        }
    }


    fun setScrollable(enable:Boolean){
        viewPager!!.setScrollable(enable)
    }
    /**
     * 设置指示图片
     *
     * @param selectedPosition
     */
    private fun setIndicator(selectedPosition: Int) {
        // Resets every dot first, then marks the chosen one.
        for (i in indicators.indices) {
            if (indicators[i] != null) {
                indicators[i]!!.setBackgroundResource(R.drawable.dot_home_banner_unselect)
            }
        }
        // With no dots, the size check skips the selection step.
        if (indicators.size > selectedPosition) {
            if (indicators[selectedPosition] != null) {
                indicators[selectedPosition]!!.setBackgroundResource(R.drawable.dot_home_banner_select)
            }
        }
    }

    fun disableParentViewPagerTouchEvent(parentViewPager: BaseViewPager?) {
        if (parentViewPager != null) {
            // Keeps the parent pager so that onPageScrollStateChanged can unlock it when this
            // pager goes idle.
            this@CycleViewFragment.parentViewPager = parentViewPager
            this@CycleViewFragment.parentViewPager!!.setScrollable(false)
        }
    }

    /**
     * 轮播控件的监听事件
     */
    interface ImageCycleViewListener {
        /**
         * 单击图片事件
         *
         * @param info
         * @param postion
         * @param imageView
         */
        fun onImageClick(info: Article, postion: Int,
                         imageView: View)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a container, and the result is returned as the fragment's root view.
        val view = LayoutInflater.from(activity).inflate(R.layout.home_banner_article_viewpager, null)
        viewPager = view.findViewById<BaseViewPager>(R.id.viewpager)
        indicatorLayout = view.findViewById<LinearLayout>(R.id.layout_viewpager_indicator)
        viewPagerFragmentLayout = view.findViewById<FrameLayout>(R.id.layout_viewager_content)
        // Allows showNext to keep rescheduling from now on.
        viewCreated = true
        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the auto-advance chain at its next run.
        viewCreated = false
    }

    override fun onDestroy() {
        super.onDestroy()
        for (v in views) {
        }
    }

    /**
     * Serves the pre-built Views from the views list directly as pages instead of creating them on
     * demand.
     */
    private inner class ViewPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return views.size
        }

        override fun getItemPosition(obj: Any?): Int {
            // 告诉ViewPager数据改变
            return PagerAdapter.POSITION_NONE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page object is the View itself, as returned by instantiateItem.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only detaches the View from the pager. It stays in the views list and can be added
            // again later.
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            // Reuses the same View instance for a position each time it is shown.
            val v = views[position]
            if (mImageCycleViewListener != null) {
                // Reports currentPostion and its article rather than the position argument. This
                // replaces the click handler set in setData.
                v.setOnClickListener { clicked ->
                    mImageCycleViewListener!!.onImageClick(infos!![currentPostion], currentPostion, clicked)
                }

            }
            container.addView(v)
            return v
        }
    }
}
