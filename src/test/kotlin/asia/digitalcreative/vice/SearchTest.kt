/*
 * Follows a search from MainActivity's title-bar button into SearchActivity. It covers hot words,
 * an empty query, a hot-word search with paging, a typed keyword, opening a result and a query
 * with no hits. Queries are entered through type(), which sets the text and fires the search
 * editor action. Results come from the server, so each step waits on the adapter, the article list
 * or the title.
 */
package asia.digitalcreative.vice

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.search.SearchActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(ViceTestRunner::class)
class SearchTest {
    /**
     * onEditorAction sends IME_ACTION_SEARCH to the field's listener, the same path the keyboard's
     * search key takes.
     */
    private fun type(search: SearchActivity, text: String) {
        search.editText.setText(text)
        search.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun titleBarOpensSearchHotWordsKeywordsPagingAndDetail() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.imgBtn_right).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, opened.component!!.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, opened).setup().get()
        // Six hot words arrive from the server as children of the flow layout.
        waitFor("hot words") { search.flowLayout.childCount == 6 }

        // An empty query only shows a toast and sends no search.
        type(search, "")
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())
        // Tapping the first hot word searches for it: ten results, a title built from the word,
        // and the hot-word region hidden.
        search.flowLayout.getChildAt(0).performClick()
        waitFor("hot word result") { search.smallArticleAdapter!!.itemCount == 10 }
        assertEquals("音乐 的搜索结果", search.text_title.text.toString())
        assertEquals(View.GONE, search.region_hot.visibility)
        // Scrolling to the last of the ten results loads the next page. Each turn of the wait
        // idles 100 ms of looper time, until twenty articles are listed, all containing the word.
        search.recyclerView.smoothScrollToPosition(9)
        waitFor("more results") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); search.articles.size == 20 }
        assertTrue(search.articles.all { it.articleTitle!!.contains("音乐") })

        type(search, "设计")
        waitFor("keyword result") { search.text_title.text.toString() == "设计 的搜索结果" }
        assertEquals(10, search.smallArticleAdapter!!.itemCount)
        // A keyword may match either an article's title or its summary.
        assertTrue(search.articles.all { it.articleTitle!!.contains("设计") || it.articleSummary!!.contains("设计") })
        // Scrolling to the top and idling lays out row 0, so its view holder exists to be clicked.
        search.recyclerView.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        search.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(search).nextStartedActivity
        // The detail screen may be any class in the article package, and the row's articleId is
        // passed as an int extra.
        assertTrue(detail.component!!.className.startsWith(ArticleDetailActivity::class.java.`package`!!.name))
        assertEquals(search.articles[0].articleId, detail.getIntExtra("articleId", 0))

        // A query with no results shows the empty view and leaves the adapter empty.
        type(search, "没有这种文章")
        waitFor("empty result") { search.emptyView.visibility == View.VISIBLE }
        assertEquals(0, search.smallArticleAdapter!!.itemCount)
    }
}
