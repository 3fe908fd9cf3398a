/*
 * Shows the splash screen, then hands over to MainActivity or the slide launcher. It requests
 * fresh splash data in the background and caches it as JSON in preferences. The routing below
 * reads whatever an earlier run cached and does not wait for that request. A "onepage" splash
 * shows an image with a countdown ring that moves on when the timer ends or the ring is tapped. A
 * "slider" splash opens LaunchSlideActivity. Any other type, an empty cache, or a parsing failure
 * goes straight to MainActivity.
 */
package asia.digitalcreative.vice

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log

import asia.digitalcreative.vice.network.SplashData
import asia.digitalcreative.vice.util.PreferencesUtils

import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_launch.*

import org.jetbrains.anko.browse

import unnamed.process

class LaunchActivity : AppCompatActivity() {
    /**
     * Kept so the skip tap and onDestroy can cancel it; it stays null unless a onepage splash
     * started it.
     */
    var countDown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        val context = applicationContext
        val viceAppApi = (application as App).viceAppApi
        if (viceAppApi != null) {
            // Code 200 stores the new data for the next launch, and any other code clears the
            // cache so the next launch skips the splash. Errors are only printed and leave the
            // cache as it was.
            viceAppApi.getSplashData().process()
                    ?.subscribe({ codeResult ->
                        if (codeResult.code == 200) {
                            val splashString = Gson().toJson(codeResult.data)
                            PreferencesUtils.setPreference(context, "splash", splashString)
                        } else {
                            PreferencesUtils.removePreference(context, "splash")
                        }
                    }, { it.printStackTrace() })
        }

        var splashString = PreferencesUtils.getStringPreference(context, "splash", "")
        if (TextUtils.isEmpty(splashString)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            // Any exception while parsing or reading the cached splash falls back to MainActivity.
            try {
                var splash = Gson().fromJson(splashString, SplashData::class.java)
                if (splash.type == "onepage") {
                    Glide.with(this).load(splash.image).into(image)

                    // Tapping the image records an analytics event and opens the splash link in a
                    // browser; the timer is not cancelled.
                    image.setOnClickListener {
                        MobclickAgent.onEvent(this, "appOpenAdEvent")
                        browse(splash.url!!, true)
                    }

                    val timeInSeconds = splash.time!!.toInt()
                    // Counts down the given number of seconds, ticking every 100 ms.
                    countDown = object : CountDownTimer((1000L * timeInSeconds),100) {
                        override fun onFinish() {
                            startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
                            finish()
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // Gives the percentage elapsed. For example, with time 5 the total is
                            // 5000 ms; at 3000 ms left, (5000 - 3000) * 100 / 5000 = 40.
                            val progress = (((1000L * splash.time!!.toInt()) - millisUntilFinished) * 100 / (1000L * splash.time!!.toInt())).toInt()
                            Log.d("viceApp", "process=" + progress)
                            donut_progress.progress = progress
                        }
                    }
                    countDown?.start()

                } else if (splash.type == "slider") {
                    startActivity(Intent(this, LaunchSlideActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            } catch (e: Exception) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

        // The tap acts as a skip: the timer is cancelled first so that onFinish cannot start
        // MainActivity a second time.
        donut_progress.setOnClickListener {
            countDown?.cancel()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so that onFinish does not launch MainActivity after this screen is gone.
        countDown?.cancel()
    }
}
