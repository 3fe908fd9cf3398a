/*
 * Shows the user's favourite articles from the local Realm database under a header whose avatar
 * and name depend on whether a user is logged in. One Realm instance and the EventBus registration
 * last from onCreate to onDestroy. The list runs on an async Realm query handed to
 * FavArticleAdapter. updateView runs on every resume and on each UserInfoChangedEvent. When logged
 * out, it points the header at login. When logged in, it loads the avatar, points the header at
 * the profile and copies server favourites that are missing into Realm.
 */
package asia.digitalcreative.vice.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.my.adapter.FavArticleAdapter
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.user.UserProfileActivity
import asia.digitalcreative.vice.util.GlideCircleTransform

import com.bumptech.glide.Glide
import com.quavoria.core.BaseFragment

import io.realm.Realm

import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFavoriteFragment : BaseFragment() {

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it. It stays open until
     * onDestroy.
     */
    private var realm by Delegates.notNull<Realm>()
    /**
     * Set in onViewCreated, so the ?. calls in updateView do nothing while it is still null.
     */
    var image_avatar: ImageView? = null
    var userInfo: UserInfo? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = Realm.getDefaultInstance()
        EventBus.getDefault().register(this)
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_favorite
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findAllAsync returns results that fill in on a background thread, and the adapter
        // receives the fragment's realm along with them.
        val results = realm.where(FavArticle::class.java).findAllAsync()
        val adapter = FavArticleAdapter(realm, this, results)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The RecyclerView does not pass nested scrolling to a parent.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false

        image_avatar = view?.let { it.findViewById<ImageView>(R.id.image_avatar) }
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume refreshes the header after returning from LoginActivity or
        // UserProfileActivity, which are started from here.
        updateView()
    }

    private fun updateView() {
        // A null userInfo in App means no one is logged in.
        userInfo = (activity.application as App).userInfo
        if (userInfo == null) {
            // When logged out, both the avatar and the name open LoginActivity.
            image_avatar?.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }

            view!!.findViewById<TextView>(R.id.text_name).setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }

            image_avatar?.setImageResource(R.drawable.default_avatar)
            view!!.findViewById<TextView>(R.id.text_name).text = "马上登录"
        } else {
            // When logged in, both the avatar and the name open UserProfileActivity.
            image_avatar?.setOnClickListener {
                startActivity(Intent(activity, UserProfileActivity::class.java))
            }

            view!!.findViewById<TextView>(R.id.text_name).setOnClickListener {
                startActivity(Intent(activity, UserProfileActivity::class.java))
            }

            // The avatar is cropped by GlideCircleTransform, and the default avatar is shown while
            // it loads and if it fails.
            Glide.with(this).load(userInfo?.avatorPath)
                    .transform(GlideCircleTransform(context))
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(image_avatar)
            view!!.findViewById<TextView>(R.id.text_name).text = userInfo?.nickName

            // Store favourites from the server that are not yet in the local database
            (activity.application as App).viceAppApi?.getFavourite(userInfo!!.userID)?.process()?.subscribe({ result ->
                if (result.code == 200 && result.data != null) {
                    // A separate instance is opened for this callback and closed once the
                    // transaction ends.
                    val realm = Realm.getDefaultInstance()
                    realm.executeTransaction {
                        for (favoriteArticle in result.data) {
                            val articleDetail = favoriteArticle.articleDetail
                            // Rows are matched by articleId, and existing rows are left as they
                            // are. If the server returns A and B and A is already stored, only B
                            // is created.
                            var favArticle = realm.where(FavArticle::class.java).equalTo("articleId", articleDetail.articleId).findFirst()
                            if (favArticle == null) {
                                // The articleId becomes the object's primary key when it is
                                // created; the other fields are copied one by one.
                                favArticle = realm.createObject(FavArticle::class.java, articleDetail.articleId)
                                favArticle.articleChannel = articleDetail?.articleChannel
                                favArticle.articleImagePath = articleDetail?.articleImagePath
                                favArticle.articlePublishTime = articleDetail?.articlePublishTime
                                favArticle.articleSummary = articleDetail?.articleSummary
                                favArticle.articleTag = articleDetail?.articleTag
                                favArticle.articleTitle = articleDetail?.articleTitle
                                favArticle.articleType = articleDetail?.articleType
                            }

                        }
                    }
                    // Reached only for code 200 with non-null data, the only case in which the
                    // instance was opened.
                    realm.close()
                }
            }, {
                // A failed fetch is only printed, and the header keeps what was already set above.
                it.printStackTrace()
            })


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate and ends the event registration made there.
        realm.close()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserInfoChangedEvent) {
        // Delivered on the main thread because updateView touches views; without a view (tab
        // left) onResume updates it later.
        if (view != null) updateView()
    }
}
