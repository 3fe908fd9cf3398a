/*
 * Shows a web page full-screen in a WebView. The window is made full-screen, the page URL comes
 * from the "videoUrl" intent extra, and the exit button closes the activity.
 */
package asia.digitalcreative.vice.vedio

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.webkit.WebSettings
import asia.digitalcreative.vice.R
import kotlinx.android.synthetic.main.activity_fullscreen_video_play.*

class FullscreenVideoPlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is set before setContentView, so the layout is first laid out in a full-screen
        // window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_fullscreen_video_play)

        val videoUrl = intent.getStringExtra("videoUrl")

        // These settings are applied before loadUrl, so the first load already has DOM storage,
        // JavaScript and an app cache in the private "cache" directory.
        webView.settings.domStorageEnabled = true
        val appCacheDir = applicationContext.getDir("cache", android.content.Context.MODE_PRIVATE).path
        webView.settings.setAppCachePath(appCacheDir)
        webView.settings.allowFileAccess = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT;
        webView.settings.javaScriptEnabled = true

        webView.loadUrl(videoUrl)
        btn_exit.setOnClickListener { finish() }
    }
}
