/*
 * Drives the picture detail screen for article 20 through its loaded state. It checks the page the
 * web view loads, the image pager with its dot indicator and position label, the tag chips and the
 * related list. It also checks the intents for opening a related article or the comments, and that
 * back closes the screen. Views are read through Kotlin synthetic properties on the activity, and
 * started intents through Robolectric's activity shadow.
 */
package asia.digitalcreative.vice.article

import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.comment.CommentActivity
import asia.digitalcreative.vice.waitFor
import kotlinx.android.synthetic.main.activity_picture_article_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(ViceTestRunner::class)
class PictureArticleDetailTest {
    @Test
    fun showsImagePagerPageTagsRelatedAndComments() {
        val a = openArticle(PictureArticleDetailActivity::class.java, 20)
        waitFor("detail") { a.articleDetail != null }
        val detail = a.articleDetail!!
        // The web view's shadow must have loaded exactly the detail's url.
        assertEquals(detail.url, shadowOf(platformView(a)).lastLoadedUrl)
        assertEquals(4, a.viewPager.adapter!!.count)
        assertEquals(4, a.indicator.childCount)
        // The label is 1-based: currentItem 0 reads "1 of 4", and setting it to 2 reads "3 of 4".
        assertEquals("1 of 4", a.indicatorText.text.toString())
        a.viewPager.currentItem = 2
        assertEquals("3 of 4", a.indicatorText.text.toString())

        // The tag and related region is checked only after finishPage, which is expected to leave
        // region_1 visible.
        finishPage(a)
        assertEquals(View.VISIBLE, a.region_1.visibility)
        // Every child of flowLayout is cast to TextView, and the texts must equal the tag names in
        // the same order.
        assertEquals(detail.articleTags!!.map { it.name },
                (0 until a.flowLayout.childCount).map { (a.flowLayout.getChildAt(it) as TextView).text.toString() })
        assertEquals(4, a.recyclerView.adapter!!.itemCount)
        row(a.recyclerView, 0).performClick()
        assertEquals(ArticleDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        a.btn_comment.performClick()
        val comments = shadowOf(a).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, comments.component!!.className)
        // The -1 default makes a missing articleId extra fail instead of passing by accident.
        assertEquals(20, comments.getIntExtra("articleId", -1))
        assertEquals(detail.articleTitle, comments.getStringExtra("articleTitle"))
        a.back.performClick()
        assertTrue(a.isFinishing)
    }
}
