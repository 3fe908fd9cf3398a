/*
 * Lets the user search articles either by a typed keyword or by tapping one of the hot words
 * loaded from the app API when the activity is created. Both paths append each returned page to
 * the shared articles list, hand that list to the adapter and advance page, so further pages
 * arrive through load-more scrolling. State decides which path load-more continues: a non-null
 * keyword means keyword search, otherwise the hot-word title search runs, and each path nulls the
 * other's field. A typed search resets page and clears the list before requesting, and
 * subscription holds the latest request so onDestroy can unsubscribe it.
 */
package asia.digitalcreative.vice.search

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.adapter.SmallArticleAdapter
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.extension.hideKeyboard
import asia.digitalcreative.vice.widget.LoadMoreListener
import asia.digitalcreative.vice.widget.addLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.apmem.tools.layouts.FlowLayout
import org.jetbrains.anko.toast
import rx.Subscription
import unnamed.process

class SearchActivity : BaseActivity(), LoadMoreListener {
    /**
     * Called by the RecyclerView load-more listener. When both keyword and hotKeyword are null,
     * searchHotKeyword sends no request.
     */
    override fun onLoadMore() {
        if (keyword != null) {
            search()
        } else {
            searchHotKeyword()
        }
    }

    /**
     * Zero-based index of the next page to request. It is incremented only after a page arrives,
     * so after the first results it is 1 and the next load-more asks for page 1.
     */
    var page: Int = 0
    var hotKeyword: String? = null
    var smallArticleAdapter: SmallArticleAdapter? = null
    /**
     * Collects every page of the current search; the adapter is given this same list after each
     * page.
     */
    var articles = ArrayList<Article>()
    var keyword: String? = null
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        // The keyword is read before the field is cleared, and page and articles are reset so the
        // request starts a fresh list from page 0. The listener returns search()'s result, which
        // is always true, so the action counts as handled.
        editText.setOnEditorActionListener { textView, actionId, keyEvent ->
            keyword = editText.text.toString()
            hotKeyword = null
            page = 0
            editText.setText("")
            articles.clear()
            search()
        }

        back.setOnClickListener { finish() }

        // 热词搜索
        subscription = (application as App).viceAppApi?.hotSearchKeywords?.process()?.subscribe(
                this::updateHotSearchWords,
                Throwable::printStackTrace
        )

        smallArticleAdapter = SmallArticleAdapter(this, null)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = smallArticleAdapter
        // Draws the app's divider drawable between rows, using the layout manager's orientation,
        // which is vertical by default.
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation).apply { setDrawable(resources.getDrawable(R.drawable.divider)) })
        recyclerView.addLoadMoreListener(this)
    }

    private fun updateHotSearchWords(hotWords: List<String>?) {
        hotWords?.forEach {

            val hotWordView = LayoutInflater.from(this).inflate(R.layout.textview_hot_words, null)
            val textView = hotWordView.findViewById<TextView>(R.id.hot)
            textView.text = it
            val layoutParams = FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT)
            // Margins are in pixels, 20 on every side of each hot-word chip.
            layoutParams.setMargins(20, 20, 20, 20)
            hotWordView.layoutParams = layoutParams
            flowLayout.addView(hotWordView)

            // Each chip captures its own word through it; tapping the chip starts a title search
            // from page 0.
            hotWordView.setOnClickListener { view ->
                page = 0
                // Clearing keyword makes later load-more calls go to searchHotKeyword.
                keyword = null
                hotKeyword = it
                searchHotKeyword()
            }
        }
    }

    private fun search(): Boolean {
        // A null or empty keyword only shows a toast and sends no request, so load-more in keyword
        // mode also stops here.
        if (TextUtils.isEmpty(keyword)) {
            toast("请输入关键词")
        } else {
            MobclickAgent.onEvent(this, "search", hashMapOf("keyWords" to keyword))
            hideKeyboard(editText)
            hotKeyword = null
            // Hides the hot-word area once a keyword search starts.
            region_hot.visibility = View.GONE
            subscription = (application as App).viceApi?.searchArticle(keyword!!, page)?.process()
                    ?.subscribe({
                        // The empty view appears only when the first page comes back empty; an
                        // empty later page leaves the results already shown in place.
                        if (page == 0 && it.isEmpty()) {
                            emptyView.visibility = View.VISIBLE
                        } else emptyView.visibility = View.GONE
                        articles.addAll(it)
                        text_title.text = "$keyword 的搜索结果"
                        smallArticleAdapter?.articles = articles
                        smallArticleAdapter?.notifyDataSetChanged()
                        page += 1
                        if (articles.size > 0) {
                            emptyView.visibility = View.GONE
                        }
                    }, {
                    })
        }
        return true
    }


    private fun searchHotKeyword() {
        hideKeyboard(editText)
        if (hotKeyword != null) {
            keyword = null
            // Title search for the tapped hot word at the current page. Results are appended as in
            // keyword search, and page advances only when a result arrives.
            subscription = (application as App).viceApi?.searchArticleByTitle(hotKeyword!!, page)?.process()
                    ?.subscribe({
                        articles.addAll(it)
                        region_hot.visibility = View.GONE
                        text_title.text = "$hotKeyword 的搜索结果"
                        smallArticleAdapter?.articles = articles
                        smallArticleAdapter?.notifyDataSetChanged()
                        page += 1
                        if (articles.size > 0) {
                            emptyView.visibility = View.GONE
                        }
                    }, {
                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the most recently stored request so its callbacks are not delivered after
        // the activity is destroyed.
        subscription?.unsubscribe()
    }
}
