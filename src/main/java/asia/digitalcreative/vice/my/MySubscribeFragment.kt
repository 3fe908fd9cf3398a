/*
 * Shows the signed-in user's avatar, name and subscriptions in a two-column grid, or a login
 * prompt when no user is signed in. updateView reads the user from the App, wires click targets
 * and visibility, and, when a user exists, fetches the list with a signed request into
 * subscribeInfos before refreshing the adapter. The edit button's current label is the only
 * edit-mode state: the Adapter reads it to decide item count, delete icons and the trailing add
 * tile. A delete drops the item locally first and then sends a signed delete request. onResume and
 * EventBus events re-run updateView while a view exists, and the pending fetch is cancelled when
 * the view is destroyed.
 */
package asia.digitalcreative.vice.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.SubscribeInfo
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.event.UpdateSubscribeEvent
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.user.UserProfileActivity
import asia.digitalcreative.vice.util.GlideCircleTransform

import com.bumptech.glide.Glide
import com.quavoria.core.BaseFragment

import kotlinx.android.synthetic.main.fragment_my_subscription.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.verticalMargin
import rx.Subscription

class MySubscribeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_my_subscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime and paired with the unregister in
        // onDestroy; events that arrive while the view is not shown are left to onResume.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserInfoChangedEvent) {
        // Without a view (tab left) there is nothing to update; onViewCreated and onResume do it.
        if (view != null) updateView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: UpdateSubscribeEvent) {
        if (view != null) updateView()
    }

    /**
     * Holds the views of one grid tile; onCreateViewHolder resizes image, text1 and text2 right
     * after they are looked up here.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.image_icon)
        val text1: TextView = itemView.findViewById<TextView>(R.id.text1)
        val text2: TextView = itemView.findViewById<TextView>(R.id.text2)
        val image_delete:ImageView = itemView.findViewById<ImageView>(R.id.image_delete)
    }

    /**
     * The button label doubles as the mode flag, so changing it must be followed by
     * notifyDataSetChanged, because getItemCount and onBindViewHolder compare against it.
     */
    override fun afterCreate(savedInstanceState: Bundle?) {
        adapter = Adapter()
        recyclerView.layoutManager = GridLayoutManager(context,2)
        recyclerView.adapter = adapter
        recyclerView.setNestedScrollingEnabled(false)
        btn_edit.setOnClickListener {
            // Entering edit mode hides the add image and rebinds tiles so each shows its delete
            // icon and the add tile disappears.
            if ("编辑" == btn_edit.text.toString()){
                btn_edit.text = "完成"
                image_add.visibility = View.GONE
                adapter?.notifyDataSetChanged()
            } else {
                btn_edit.text = "编辑"
                // Leaving edit mode applies the same visibility rule as the fetch callback in
                // updateView: a null or empty list shows the add image in place of the grid.
                if (subscribeInfos != null){
                    if (subscribeInfos!!.isEmpty()){
                        image_add.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        image_add.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                } else {
                    image_add.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * subscribeInfos is replaced whole by each fetch and by each delete, and the adapter reads it
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    var adapter: Adapter? = null
    var userInfo: UserInfo? = null
    var image_avatar: ImageView? = null
    var subscribeInfos:List<SubscribeInfo>? = null
    /**
     * Handle to the latest list fetch; updateView cancels the previous one before starting a new
     * one so that an older response cannot overwrite a newer list.
     */
    var subscription: Subscription? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays null if the view is null; every later use goes through ?. so a missing avatar view
        // is skipped.
        image_avatar = view?.let { it.findViewById<ImageView>(R.id.image_avatar) }
        updateView()
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending fetch so its callback does not touch views that no longer exist.
        subscription?.unsubscribe()
    }

    /**
     * Tile positions map straight onto subscribeInfos indexes; outside edit mode the index equal
     * to the list size has no item and becomes the add tile.
     */
    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        // Outside edit mode an extra trailing tile is shown for adding a subscription
        override fun getItemCount(): Int {
            // Example: with 3 subscriptions this returns 3 in edit mode and 4 otherwise; a null
            // list gives 0 either way.
            return if("完成" == btn_edit.text.toString()){
                subscribeInfos?.size ?: 0
            } else {
                subscribeInfos?.size?.plus(1) ?: return 0
            }
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            // getOrNull gives null for the extra trailing index, which is how the add tile is told
            // apart from a real item.
            val subscribeInfo = subscribeInfos?.getOrNull(position)
            if ("完成" == btn_edit.text.toString()){
                // Clears any listener a recycled add tile left behind, so tapping a tile in edit
                // mode does not open the dialog.
                holder?.itemView?.setOnClickListener {  }
                if (subscribeInfo != null){
                            Glide.with(this@MySubscribeFragment).load(subscribeInfo.imgPath).into(holder?.image)
                            holder?.text1?.setText(subscribeInfo.title)
                            holder?.text2?.setText(subscribeInfo.descr)
                    holder?.image_delete?.visibility = View.VISIBLE
                    holder?.image_delete?.setOnClickListener {
                        // The item is filtered out by subscribeID before the server call, so the
                        // grid updates right away; every entry sharing that ID is removed.
                        this@MySubscribeFragment.subscribeInfos = subscribeInfos?.filter { info ->
                            info.subscribeID != subscribeInfo.subscribeID
                        }
                        val app = activity.application as App
                        val userInfo = app.userInfo
                        // Seconds, not milliseconds; the same time value goes into the sign and
                        // into the request.
                        val time = System.currentTimeMillis() / 1000
                        Log.d("time", time.toString())
                        // The sign is built from the user's token followed by the seconds value,
                        // the same pattern that updateView uses for the fetch.
                        val sign = "${userInfo?.token}$time".md5()
                        val api = app.viceAppApi
                        api?.delUserSubscribe(sign, userInfo!!.userID, time, subscribeInfo.subscribeID)
                                ?.process()?.subscribe({
                                }, Throwable::printStackTrace)
                        // Runs right after the request is started and does not wait for its
                        // result.
                        notifyDataSetChanged()
                    }
                }
            } else {
                // Outside edit mode every tile hides its delete icon, including recycled tiles
                // that showed one before.
                holder?.image_delete?.visibility = View.GONE
                // This is the trailing add tile: its texts are cleared so that a recycled item's
                // title does not stay, and tapping it opens the same dialog as image_add.
                if (subscribeInfo == null){
                    holder?.image?.setImageResource(R.drawable.add_sub)
                    holder?.text1?.setText("")
                    holder?.text2?.setText("")
                    holder?.itemView?.setOnClickListener {
                        val dialog = SubscribeDialogFragment()
                        dialog.show(fragmentManager, "subscribe")
                    }
                } else {
                    // Clears the add-dialog listener that a recycled add tile may still carry.
                    holder?.itemView?.setOnClickListener {  }
                        Glide.with(this@MySubscribeFragment).load(subscribeInfo.imgPath).into(holder?.image)
                        holder?.text1?.setText(subscribeInfo.title)
                        holder?.text2?.setText(subscribeInfo.descr)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_my_grid_subscribe,parent,false)
            val displayMetrics = resources.displayMetrics
            // Margin scales with screen width from 8 units on a 375-wide base; for 1080 px this is
            // 8*1080/375 = 23 after integer division.
            val itemMargin = 8 * displayMetrics.widthPixels / 375
            val holder = ViewHolder(view)
            // Two columns with three margins: (1080 - 69) / 2 = 505 px per image for that screen.
            holder.image.layoutParams.width = (displayMetrics.widthPixels - itemMargin * 3) / 2
            // Keeps a 168:240 width-to-height ratio, so 505 * 240 / 168 = 721 px.
            holder.image.layoutParams.height = holder.image.layoutParams.width * 240 / 168
            // Text is 10 px narrower than the image, 495 px in the example.
            holder.text1.layoutParams.width = (displayMetrics.widthPixels - itemMargin * 3) / 2 - 10
            holder.text2.layoutParams.width = (displayMetrics.widthPixels - itemMargin * 3) / 2 - 10
            view.requestLayout()
            return holder
        }
    }

    /**
     * Runs on view creation, on every resume and on each user or subscription event while the view
     * exists, and each run while logged in starts a fresh fetch of the list.
     */
    fun updateView(){
        val app = activity.application as App
        userInfo = app.userInfo
        // With no user, the avatar, name and login button all open the login screen, and the grid,
        // add image and edit button are hidden.
        if (userInfo == null){

            image_avatar?.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            text_name.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            btn_login.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
            recyclerView.visibility = View.GONE
            notLogin.visibility = View.VISIBLE
            image_add.visibility = View.GONE
            image_avatar?.setImageResource(R.drawable.default_avatar)
            text_name.text = "马上登录"
            btn_edit.visibility = View.GONE
        } else {
            image_avatar?.setOnClickListener {
                startActivity(Intent(activity, UserProfileActivity::class.java))
            }
            text_name.setOnClickListener {
                startActivity(Intent(activity, UserProfileActivity::class.java))
            }
            // The avatar falls back to the default image while loading and on error, and is drawn
            // through the circle transform.
            Glide.with(this).load(userInfo?.avatorPath).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                    .transform(GlideCircleTransform(activity)).into(image_avatar)
            text_name.text = userInfo?.nickName
            recyclerView.visibility = View.VISIBLE
            notLogin.visibility = View.GONE
            btn_edit.visibility = View.VISIBLE
            image_add.visibility = View.GONE
        }
        // The user is read again here, so the fetch runs only when a user exists, whichever branch
        // ran above.
        val user = app.userInfo
        if (user != null) {
            val time = System.currentTimeMillis() / 1000
            val sign = "${user.token}$time".md5()
            val api = app.viceAppApi
            subscription?.unsubscribe()
            subscription = api?.getUserSubscribeDetail(sign, time, user.userID)?.process()
                    ?.subscribe({
                        // The same empty-or-null visibility rule as in leaving edit mode; this
                        // callback does not check the edit label, so it can show the add image
                        // while editing.
                        subscribeInfos = it.data
                        if (subscribeInfos != null){
                            if (subscribeInfos!!.isEmpty()){
                                image_add.visibility = View.VISIBLE
                                recyclerView.visibility = View.GONE
                            } else {
                                image_add.visibility = View.GONE
                                recyclerView.visibility = View.VISIBLE
                            }
                        } else {
                            image_add.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                        adapter?.notifyDataSetChanged()
                    },Throwable::printStackTrace)
        }
        // Set on every run, whether or not a user exists; it opens the same subscribe dialog as
        // the trailing add tile.
        image_add.setOnClickListener {
            val dialog = SubscribeDialogFragment()
            dialog.show(fragmentManager, "subscribe")
        }
        // Uses the same width-scaled margin as the tiles: full margin beside linear1, and half
        // margin at the sides of the grid, which together with the tile widths fills the screen
        // width.
        val dm = resources.displayMetrics
        val itemMargin = 8 * dm.widthPixels / 375
        (linear1.layoutParams as LinearLayout.LayoutParams).horizontalMargin = itemMargin
        (recyclerView.layoutParams as LinearLayout.LayoutParams).horizontalMargin = itemMargin / 2
        (recyclerView.layoutParams as LinearLayout.LayoutParams).verticalMargin = itemMargin
    }
}
