/*
 * Checks the Weibo share payload that each detail screen builds, by reading the last log message
 * tagged ShareSDK. share waits for the detail, taps the share button, and runs the main looper so
 * the share work has finished. It then returns the detail, whose fields make up the expected
 * string.
 */
package asia.digitalcreative.vice.article

import android.app.Activity
import android.os.Looper
import android.view.View
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(ViceTestRunner::class)
class ShareTest {
    /**
     * detail is passed as a lambda so it is read again after loading; the final !! relies on the
     * wait above.
     */
    private fun share(a: Activity, detail: () -> ArticleDetail?): ArticleDetail {
        waitFor("detail") { detail() != null }
        a.findViewById<View>(R.id.btn_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return detail()!!
    }

    @Test
    fun sharesFromBothDetailScreensToWeibo() {
        val a = openArticle(ArticleDetailActivity::class.java, 5)
        var d = share(a) { a.articleDetail }
        // On the plain screen the text field is the title followed directly by the article URL.
        assertEquals("SinaWeibo share {title=${d.articleTitle}, titleUrl=${d.articleUrl}, text=${d.articleTitle}${d.articleUrl}, " +
                "imageUrl=${d.articleShareImage}, url=${d.articleUrl}, site=Northwind, siteUrl=http://northwind.example}",
                ShadowLog.getLogsForTag("ShareSDK").last().msg)

        val p = openArticle(PictureArticleDetailActivity::class.java, 21)
        d = share(p) { p.articleDetail }
        // On the picture screen the text is the title alone, and the site name and site URL differ
        // from the plain screen's values.
        assertEquals("SinaWeibo share {title=${d.articleTitle}, titleUrl=${d.articleUrl}, text=${d.articleTitle}, " +
                "imageUrl=${d.articleShareImage}, url=${d.articleUrl}, site=Zine, siteUrl=http://zine.example}",
                ShadowLog.getLogsForTag("ShareSDK").last().msg)
    }
}
