/*
 * Sets up process-wide state when the application starts: night mode from preferences, two
 * Retrofit clients sharing one OkHttp client, the default Realm, push registration, sharing and
 * the X5 web engine. Screens reach the clients and the signed-in user through the application
 * instance. The user lives in memory, backed by a JSON string stored in preferences under "user".
 * Setting it writes or clears that entry and, after a short delay, broadcasts a change event on
 * the main thread. Clearing the user also wipes stored favourite articles, so Realm must be
 * initialised in onCreate before the setter is used.
 */
package asia.digitalcreative.vice

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import android.util.Log

import asia.digitalcreative.vice.api.ViceApi
import asia.digitalcreative.vice.api.ViceAppApi
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.util.PreferencesUtils

import cn.sharesdk.framework.ShareSDK

import com.google.gson.Gson
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.xiaomi.mipush.sdk.MiPushClient

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class App : MultiDexApplication() {

    companion object {
        /**
         * One fixed pool of four threads for the whole process, held in the companion rather than
         * by any screen.
         */
        val pool: ExecutorService = Executors.newFixedThreadPool(4)

        /**
         * Starts true and is changed only by the X5 view-init callback in onCreate; on devices
         * that force the system web view, it keeps this starting value.
         */
        var isX5 = true
    }

    /**
     * Loaded lazily: a read with no cached value parses the stored JSON. A missing or empty entry
     * leaves it null, so every later read tries again until a user is stored.
     */
    var userInfo: UserInfo? = null
        get() {
            if (field == null) {
                val userString = PreferencesUtils.getStringPreference(this, "user", "")
                if (userString.isNotEmpty()) {
                    field = Gson().fromJson(userString, UserInfo::class.java)
                }
            }
            return field
        }
        set(value) {
            // Logging out drops the stored user and deletes every favourite article in one Realm
            // transaction, then closes that Realm instance.
            if (value == null) {
                PreferencesUtils.removePreference(this, "user")
                var realm = Realm.getDefaultInstance()
                realm.executeTransaction({
                    realm.where(FavArticle::class.java).findAll().deleteAllFromRealm()
                })
                realm.close()
            } else {
                val userString = Gson().toJson(value)
                PreferencesUtils.setPreference(this, "user", userString)
            }
            field = value

            // The event is posted 200 ms later on the main looper, so subscribers run on the UI
            // thread whichever thread set the value.
            handler.postDelayed({ EventBus.getDefault().post(UserInfoChangedEvent()) }, 200)
        }

    /**
     * Both clients are assigned in onCreate and stay null until then.
     */
    var viceApi: ViceApi? = null
    var viceAppApi: ViceAppApi? = null

    private val XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID"
    private val XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY"
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        // Restores the saved night mode before any activity is created; the default is day mode.
        val mode = PreferencesUtils.getPreferenceInt(this, "day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
        AppCompatDelegate.setDefaultNightMode(mode)


        // One client serves both APIs, so they share its connection pool and its timeouts: 120 s
        // to connect, 60 s to read and to write. Body-level logging is sent to the logger
        // property, which is set at construction, before onCreate runs.
        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        // Each base URL can be overridden by a JVM system property; otherwise the built-in default
        // applies. Both services convert with Gson and return RxJava types.
        this.viceApi = Retrofit.Builder()
                .baseUrl(System.getProperty("vice.api.url", "http://www.media-portal.example/newApi/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create<ViceApi>(ViceApi::class.java)

        this.viceAppApi = Retrofit.Builder()
                .baseUrl(System.getProperty("vice.app.url", "http://newappcms.media-portal.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create<ViceAppApi>(ViceAppApi::class.java)

        // Screen size in dp is pixels divided by density; for example, 1920 px at density 3.0
        // gives 640 dp. The result is only logged.
        val dm = resources.displayMetrics
        val density = dm.density
        val dpHeight = dm.heightPixels / density // 屏幕高度(dp)
        val dpWidth = dm.widthPixels / density // 屏幕宽度(dp)
        Log.d("SCREEN", "height=" + dpHeight)
        Log.d("SCREEN", "width=" + dpWidth)

        // Every later Realm.getDefaultInstance() call, including the one in the userInfo setter,
        // uses this configuration, so it must be set up first.
        Realm.init(this)
        val realmConfig = RealmConfiguration.Builder().schemaVersion(1).build()
        Realm.setDefaultConfiguration(realmConfig)

        // Register for push only in the main process
        if (shouldInit()) {
            MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }

        ShareSDK.initSDK(this)

        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                Log.e("viceApp", " onDownloadFinish: " + code)
            }

            override fun onDownloadProgress(code: Int) {
                Log.e("viceApp", " onDownloadProgress: " + code)
            }

            override fun onInstallFinish(code: Int) {
                Log.e("viceApp", " onInstallFinish: " + code)
            }

        });

        // On the SMARTISAN brand the system web view is forced and X5 is never initialised.
        // Elsewhere X5 initialises asynchronously and reports whether its view loaded.
        if (Build.BRAND.toUpperCase() == "SMARTISAN") {
            QbSdk.forceSysWebView();
        } else {
            QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {

                override fun onViewInitFinished(x5Loaded: Boolean) {
                    isX5 = x5Loaded
                }

                override fun onCoreInitFinished() {
                }
            })
        }
    }


    /**
     * Returns true only when a running-process entry has this process's pid and a name equal to
     * the package name, which is the default main process. Any other process of the app gets
     * false.
     */
    private fun shouldInit(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = android.os.Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * Receives each log line from the interceptor and discards it.
     */
    val logger = object : HttpLoggingInterceptor.Logger {
        override fun log(message: String?) {
        }

    }

}
