/*
 * Lets a user choose subscriptions from a horizontal list and submit them. afterCreate fetches the
 * data and gives the same list to this fragment and to SubscribeAdapter, so the flags the adapter
 * toggles are the ones the OK button reads. On OK, the selected IDs are joined, each pick is
 * reported to analytics, and a signed addUserSubscribe request is sent.
 */
package asia.digitalcreative.vice.home.subscribe

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.SubscribeInfo
import asia.digitalcreative.vice.event.ChangeFragmentEvent
import asia.digitalcreative.vice.extension.md5

import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class SubscribeFragment : BaseFragment() {
    var adapter: SubscribeAdapter? = null
    var subscribeInfos: List<SubscribeInfo>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_subscribe
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // Null means the subscription data has not arrived yet, so there is nothing to choose
            // from.
            if (subscribeInfos == null) {
                activity.toast("请选择")
            } else {
                var ids = ""
                subscribeInfos?.forEach {
                    if (it.selected) {
                        val hashMap = hashMapOf("target" to it.title)
                        MobclickAgent.onEvent(context, "addsubscription", hashMap)
                        // Joins IDs without a leading comma: selected IDs 3 then 7 give "3", then
                        // "3,7"; if none are selected the string stays empty and the prompt is
                        // shown.
                        if (ids.isEmpty()) {
                            ids = it.subscribeID
                        } else {
                            ids += "," + it.subscribeID
                        }
                    }
                }
                if (ids.isEmpty()) {
                    activity.toast("请选择")
                } else {
                    val userInfo = (activity!!.application as App).userInfo
                    // Whole seconds since the epoch; integer division drops the milliseconds, so
                    // 1234567 ms becomes 1234. The same value is sent with the request and mixed
                    // into the signature.
                    val time = System.currentTimeMillis() / 1000L
                    Log.d("time", time.toString())
                    // request signature: md5 of the user token followed by the unix time in seconds
                    val token = (userInfo?.token + "$time").md5()
                    (activity!!.application as App).viceAppApi?.addUserSubscribe(token, userInfo!!.userID, time, ids)
                            ?.process()
                            ?.subscribe({ result ->
                                if (result!!.code == 200) {
                                    // Only response code 200 counts as success; any other code, or
                                    // any error, shows the failure toast.
                                    EventBus.getDefault().post(ChangeFragmentEvent(1))
                                } else {
                                    activity.toast("订阅失败")

                                }
                            }, { throwable ->
                                throwable.printStackTrace()
                                activity.toast("订阅失败")

                            })
                }
            }
        }
        // Starts with a null list, so the adapter shows zero rows until the fetch in afterCreate
        // fills it.
        adapter = SubscribeAdapter(this, null)
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The divider takes the layout manager's orientation, so it is drawn between horizontally
        // placed items.
        val divider = DividerItemDecoration(getView()!!.findViewById<RecyclerView>(R.id.recyclerView).context, (getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).orientation)
        divider.setDrawable(context!!.resources.getDrawable(R.drawable.popular_divider))
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {
        (activity!!.application as App).viceAppApi?.getSubscribeData()?.process()?.subscribe({ result ->
            subscribeInfos = result.data
            // adapter?. skips the update if the adapter is not yet built; notifyDataSetChanged
            // rebinds every row from the new list.
            adapter?.subscribeInfos = result.data
            adapter?.notifyDataSetChanged()

        }, Throwable::printStackTrace)
    }

}
