/*
 * Shows a full-width dialog pinned to the bottom of the screen, listing subscription options in a
 * horizontal list and submitting the ones the user selects. onCreateView starts fetching the
 * options from the app API. The result is stored in subscribeInfos and, if it already exists, in
 * the adapter that onViewCreated builds. The confirm button reads the selected flags from
 * subscribeInfos and sends a signed add-subscription request. It then dismisses the dialog and
 * posts UpdateSubscribeEvent on the default EventBus.
 */
package asia.digitalcreative.vice.my

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.SubscribeInfo
import asia.digitalcreative.vice.event.UpdateSubscribeEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.home.subscribe.SubscribeAdapter

import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

import rx.functions.Action1

import unnamed.process

class SubscribeDialogFragment : DialogFragment() {

    /**
     * Last list received from getSubscribeData; the confirm handler reads selections from it, so
     * nothing is submitted while it is null.
     */
    var subscribeInfos: List<SubscribeInfo>? = null
    var adapter: SubscribeAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.CustomDatePickerDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.fragment_subscribe_dialog)
        dialog.setCanceledOnTouchOutside(true)

        val window = dialog.window
        // Bottom gravity plus MATCH_PARENT width pin the dialog as a full-width sheet at the
        // bottom edge; the attributes are only applied when reassigned below.
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT

        window.attributes = wlp
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The fetch starts here, before onViewCreated creates the adapter; the callback always
        // stores the data in subscribeInfos and updates the adapter only if it exists.
        return inflater?.inflate(R.layout.fragment_subscribe_dialog, container, false).also {
            updateSubscribeInfo()
        }
    }

    fun updateSubscribeInfo() {
        val application = activity!!.application
        // With no API object the method returns without fetching, leaving the list empty.
        val subscribeData = (application as App).viceAppApi?.getSubscribeData() ?: return
        subscribeData.process()?.subscribe(Action1 {
            subscribeInfos = it.data
            adapter?.subscribeInfos = it.data
            adapter?.notifyDataSetChanged()
        }, Action1 {
            it.printStackTrace()
        })
    }

    fun getLayoutId() = R.layout.fragment_subscribe_dialog

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        getView()!!.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // Selected IDs are joined with commas, e.g. selected IDs "3" and "7" give "3,7"; each
            // selected entry also logs one "addsubscription" event with its title.
            var subscribeID = ""
            subscribeInfos?.forEach {
                if (it.selected) {
                    val map = HashMap<String, String>()
                    map["target"] = it.title
                    MobclickAgent.onEvent(context, "addsubscription", map)
                    if (subscribeID.isEmpty()) subscribeID = it.subscribeID
                    else subscribeID = "$subscribeID,${it.subscribeID}"
                }
            }
            // With nothing selected the dialog closes without any request.
            if (subscribeID.isEmpty()) {
                dismiss()
                return@setOnClickListener
            }
            val application = activity!!.application
            val userInfo = (application as App).userInfo
            // The same seconds value is sent as a parameter and used in the signature, so both
            // must come from this one reading.
            val time = System.currentTimeMillis() / 1000
            Log.d("time", time.toString())
            // Request signature: md5 of the user token followed by the timestamp in seconds
            val token = "${userInfo?.token}$time".md5()
            // userInfo must be non-null here or the !! throws.
            application.viceAppApi?.addUserSubscribe(token, userInfo!!.userID, time, subscribeID)?.process()?.subscribe(Action1 {
                // Only code 200 closes the dialog; any other code leaves it open.
                if (it.code == 200) {
                    dismiss()
                    EventBus.getDefault().post(UpdateSubscribeEvent())
                }
            }, Action1 {
                // On a request error the dialog still closes and the update event is still posted.
                dismiss()
                EventBus.getDefault().post(UpdateSubscribeEvent())
            })
        }
        // The adapter starts with no data and receives it from the fetch callback.
        adapter = SubscribeAdapter(this, null)
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The divider takes its orientation from the layout manager, so it matches the horizontal
        // list.
        val divider = DividerItemDecoration(getView()!!.findViewById<RecyclerView>(R.id.recyclerView).context,
                (getView()!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).orientation)
        divider.setDrawable(context!!.resources.getDrawable(R.drawable.popular_divider))
        getView()!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)
    }
}
