/*
 * Shows one yes-or-no question passed in as JSON, lets the user vote on it, and then shows the
 * yes/no split with its comments. onCreate decodes the question, wires the buttons, and uses a
 * per-question boolean preference to pick between the vote buttons and the result view. vote and
 * getDetail fill the result view from a server response in the same steps and then schedule
 * updatePosition. publishComment posts a comment signed with an MD5 of the user token plus a
 * timestamp, and replaces the adapter's list with the comments returned.
 */
package asia.digitalcreative.vice.found.yesno

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.comment.CommentAdapter
import asia.digitalcreative.vice.data.YesNo
import asia.digitalcreative.vice.extension.hideKeyboard
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.util.PreferencesUtils

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.quavoria.core.BaseActivity

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_yes_or_no.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

import rx.Subscription

import unnamed.process

class YesOrNoActivity : BaseActivity() {
    /**
     * Each pending request is kept here so the next call can unsubscribe it before starting
     * another.
     */
    var voteSubscription: Subscription? = null
    var detailSubscription: Subscription? = null
    var adapter: CommentAdapter? = null
    /**
     * Delegates.notNull throws if yesNo is read before onCreate assigns it.
     */
    var yesNo by Delegates.notNull<YesNo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yes_or_no)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // The question arrives as a JSON string in the "yesno" extra, which Gson maps onto YesNo.
        yesNo = Gson().fromJson(intent.getStringExtra("yesno"),YesNo::class.java)
        Glide.with(this).load(yesNo.imagePath).placeholder(R.drawable.vice_default_3).error(R.drawable.vice_default_3).into(image)
        text_title.text = ""
        btn_no.setOnClickListener {
            // The voted flag is stored on tap, before the request answers, so a vote that fails
            // still opens on the result view next time.
            PreferencesUtils.setPreference(this, "yesno_note:${yesNo.id}", true)
            vote("no")
        }
        btn_yes.setOnClickListener {
            PreferencesUtils.setPreference(this, "yesno_note:${yesNo.id}", true)
            vote("yes")
        }

        // The result view is shown only when this flag is set; a vote tap writes it, and so does a
        // successful vote or detail response.
        val isVote: Boolean = PreferencesUtils.getPreferenceBoolean(this, "yesno_note:${yesNo.id}", false)
        if (isVote) {
            vote_buttons.visibility = View.GONE
            result_view.visibility = View.VISIBLE
            getDetail()
        } else {
            vote_buttons.visibility = View.VISIBLE
            result_view.visibility = View.GONE
        }

        text_yes_no.text = yesNo.viceYesOrNo
        text_desc.text = yesNo.viceComment
        adapter = CommentAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // Any editor action submits the comment, and returning true consumes the action.
        editText.setOnEditorActionListener { v, actionId, event ->
            publishComment()
            true
        }
        editText.clearFocus()
        back.setOnClickListener {
            finish()
        }
        imgbtn_right.visibility = View.VISIBLE
        imgbtn_right.setImageResource(R.drawable.share_white)
        imgbtn_right.setOnClickListener {
            share()
        }
        // This runs only for an earlier vote; the 100 ms delay gives the views time to be laid out
        // before updatePosition reads their heights.
        if (isVote) {
            linearLayout.postDelayed({
                updatePosition()
            }, 100)
        }
    }

    /**
     * Sets the top margin of linearLayout so that it, the title bar, the bottom bar and a 20 dp
     * gap together fill the screen height; e.g. screen 1920, heights 600 + 150 + 120, density 3
     * (gap 60) gives 930 and a margin of 990.
     */
    fun updatePosition() {
        val dm = resources.displayMetrics
        val h = linearLayout.height + titleBar.height
        val h2 = bottom.height + h + 20 * dm.density
        val param = linearLayout.layoutParams as LinearLayout.LayoutParams
        param.topMargin = dm.heightPixels - h2.toInt()
        nestedScrollView.requestLayout()
    }

    private fun vote(yesOrNo: String) {
        // Cancelling the earlier vote request keeps two responses from both updating the view.
        voteSubscription?.unsubscribe()
        voteSubscription = (application as App).viceAppApi?.addUserYesOrNo(yesNo.id, yesOrNo)?.process()?.subscribe({

                vote_buttons.visibility = View.GONE
                result_view.visibility = View.VISIBLE
                PreferencesUtils.setPreference(this, "yesno_note:${yesNo.id}", true)
                // Works in integer tenths of a percent: yes 1 of total 3 gives 333, so the bar
                // shows 33, yes reads 33.3% and no (667) reads 66.7%.
                val v1 = (it.data!!.yes * 1000 / it.data!!.total)
                progressBar.progress = v1 / 10
                val v2 = 1000 - v1
                text_yes_percentage.text = "${v1 / 10}.${v1 % 10}%"
                text_no_percentage.text = "${v2 / 10}.${v2 % 10}%"
                adapter?.comments = it.data!!.comments
                adapter?.notifyDataSetChanged()
                linearLayout.postDelayed({
                    updatePosition()
                }, 100)
        },{
            it.printStackTrace()
        })
    }

    private fun getDetail() {
        detailSubscription?.unsubscribe()
        detailSubscription = (application as App).viceAppApi?.getYesOrNoVoteDetailByID(yesNo.id)?.process()?.subscribe({
            vote_buttons.visibility = View.GONE
            result_view.visibility = View.VISIBLE
            PreferencesUtils.setPreference(this, "yesno_note:${yesNo.id}", true)
            // Uses the same tenths-of-a-percent layout as the vote response.
            val v1 = (it.data!!.yes * 1000 / it.data!!.total)
            progressBar.progress = v1 / 10
            val v2 = 1000 - v1
            text_yes_percentage.text = "${v1 / 10}.${v1 % 10}%"
            text_no_percentage.text = "${v2 / 10}.${v2 % 10}%"
            adapter?.comments = it.data!!.comments
            adapter?.notifyDataSetChanged()
            linearLayout.postDelayed({
                updatePosition()
            }, 100)
        }, {
            it.printStackTrace()
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        detailSubscription?.unsubscribe()
    }

    private fun publishComment() {
        hideKeyboard(this@YesOrNoActivity, editText)
        val user = (application as App).userInfo
        if (user == null) {
            alert("登录后才能发表评论") {
                yesButton {
                    dismiss()
                    startActivity(Intent(this@YesOrNoActivity, LoginActivity::class.java))
                }
                noButton {
                    dismiss()
                }
            }.show()
        } else {
            val commentContent = editText.text.toString()
            if (commentContent.isEmpty()) {
                toast("评论内容不能为空")
            } else {
                // Timestamp in seconds, both sent with the request and hashed with the user token.
                val time = System.currentTimeMillis() / 1000
                Log.d("time",time.toString())
                val token = "${user.token}${time}".md5()
                (application as App).viceAppApi?.comment(token, user.userID, yesNo.id, commentContent, "", time, "行不行")?.process()?.subscribe({
                    // Code 200 swaps in the returned comment list; code 110 clears the stored
                    // user, so the next attempt takes the login prompt path.
                    if (it.code == 200) {
                        toast("评论成功")
                        editText.setText("")
                        adapter?.comments = it.data
                        adapter?.notifyDataSetChanged()
                    } else if (it.code == 110) {
                        toast("登录信息有误，请重新登录")
                        (application as App).userInfo = null
                    }
                }, {
                    it.printStackTrace()
                })
            }
        }
    }

    private fun share() {
        // The SDK is initialised on each share before OnekeyShare is built; only the question
        // image URL is attached.
        ShareSDK.initSDK(this)
        val oks = OnekeyShare()
//关闭sso授权
        oks.disableSSOWhenAuthorize()

        oks.setImageUrl(yesNo.imagePath);
// 启动分享GUI
        oks.show(this);
    }
}
