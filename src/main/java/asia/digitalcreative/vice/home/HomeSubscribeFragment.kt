/*
 * Picks which child page the subscription tab shows: a login prompt, an empty subscription page,
 * or the subscription results. showFragment runs on resume, when the tab becomes visible and on
 * two EventBus events; it asks the server for the user's subscriptions and sets fragmentType,
 * whose setter swaps the child fragment in R.id.frag. The single subscription field holds
 * whichever request or retry timer is pending, so a new call cancels the old one and onDestroyView
 * cancels the last.
 */
package asia.digitalcreative.vice.home

import android.os.Bundle
import android.util.Log
import android.view.View

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.event.ChangeFragmentEvent
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.home.subscribe.RequestLoginFragment
import asia.digitalcreative.vice.home.subscribe.SubscribeFragment
import asia.digitalcreative.vice.home.subscribe.SubscribeResultFragment
import asia.digitalcreative.vice.network.SubscribeDetailResult
import asia.digitalcreative.vice.util.PreferencesUtils

import com.quavoria.core.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class HomeSubscribeFragment : BaseFragment() {
    /**
     * Current request or retry timer, replaced on every showFragment call.
     */
    var subscription:Subscription? = null
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }



    // 1: login required, 2: no subscriptions yet, 3: subscription results
    var fragmentType:Int = 0
        set(value) {
            // Only a change of type swaps the fragment, so repeated refreshes with the same
            // outcome keep the current child page and its state.
            if (field != value) {
                field = value
                try {
                    when (field) {
                        1 -> {
                            // commitAllowingStateLoss lets the swap run even when a network reply
                            // arrives after the state has been saved.
                            fragmentManager.beginTransaction().replace(R.id.frag, RequestLoginFragment()).commitAllowingStateLoss()
                        }
                        2 -> {
                            fragmentManager.beginTransaction().replace(R.id.frag, SubscribeFragment()).commitAllowingStateLoss()
                        }
                        3 -> {
                            fragmentManager.beginTransaction().replace(R.id.frag, SubscribeResultFragment()).commitAllowingStateLoss()
                        }  else -> {

                        }
                    }
                }
                catch (e:Exception) {
                }
            }
        }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the event handlers below run for the
        // whole life of the fragment, even while it is hidden.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeEvent(event:ChangeFragmentEvent){
        showFragment()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_fragment
    }

    override fun onResume() {
        super.onResume()
        showFragment()
        Log.d("subscribe", "onResume")
    }

    override fun onPause() {
        super.onPause()

    }
    override fun onDestroyView() {
        if (subscription != null) {
            subscription?.unsubscribe()
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event:UserInfoChangedEvent){
        showFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("subscribe", "onHiddenChanged:$hidden")
        if (!hidden) {
            showFragment()

        }
    }

    fun showFragment() {
        val app:App = activity.application as App
        val userInfo = app.userInfo
        if (userInfo != null) {
            val timestamp = System.currentTimeMillis() / 1000
            // The request is signed with the MD5 of the token followed by the seconds timestamp;
            // token "t1" at timestamp 1500 signs "t11500".
            val sign= (userInfo.token + timestamp).md5()

            // Cancelling the pending request or timer first keeps at most one in flight, so a
            // stale reply cannot set fragmentType after a newer one.
            if (subscription != null) {
                subscription?.unsubscribe()
            }
            subscription = app.viceAppApi?.getUserSubscribeDetail(sign,timestamp,userInfo.userID)?.process()?.subscribe({
                result: SubscribeDetailResult ->

                if (result.code == 110) {
                    // Code 110 drops the stored user and switches to the login page, so the next
                    // showFragment call makes no request.
                    activity.toast("登录失效，请重新登录")
                    app.userInfo = null
                    fragmentType = 1



                }
                else if (result.code == 200) {
                    val data = result.data

                    if (data != null && data.isNotEmpty()) {
                        fragmentType = 3
                        // joinToString uses its default ", " separator: subscription IDs 12 and 34
                        // are saved as "12, 34" under subscribeIds.
                        var ids = data.joinToString{
                              it.subscribeID
                        }
                        PreferencesUtils.setPreference(this.context, "subscribeIds", ids)

                    } else {
                        fragmentType = 2

                    }
                }
                else if (result.code == 301) {


                    // 301 leads to the same empty page as an empty list.
                    fragmentType = 2

                }
                else {
                    // Every other code also shows the empty subscription page.
                    fragmentType = 2

                }


            }, {
                throwable ->
                throwable.printStackTrace()
                // A failed request starts a fresh one with a new timestamp and sign, after a pause
                // so an offline device is not flooded.
                subscription = Observable.timer(10, TimeUnit.SECONDS).process().subscribe { showFragment() }


            })
        } else {
            // Without a stored user no request is made and the login prompt is shown.
            fragmentType = 1



        }

    }
}
