/*
 * Shows a dialog for a ShakeArticle: its image, an OK button that opens the article and a cancel
 * button. newInstance serializes the article to JSON in the fragment arguments and onCreate parses
 * it back, so the article survives the fragment being recreated.
 */
package asia.digitalcreative.vice.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.ShakeArticle

import com.bumptech.glide.Glide
import com.google.gson.Gson

import kotlinx.android.synthetic.main.shake.view.*

class ShakeDialogFragment : DialogFragment() {
    var shakeArticle:ShakeArticle? =  null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeArticle = Gson().fromJson<ShakeArticle>(arguments.getString("shake"), ShakeArticle::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.shake, container, false)
        view?.btnOK?.setOnClickListener {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            // articleID is converted with toInt, so the detail screen receives the id as an Int
            // extra under articleId, with the title passed alongside as a string.
            intent.putExtra("articleId", shakeArticle!!.articleID.toInt())
            intent.putExtra("articleTitle", shakeArticle!!.articleTitle)
            context!!.startActivity(intent)
            dismiss()
        }
        view?.btnCancel?.setOnClickListener {
            dismiss()
        }
        // Loading through Glide.with(this) ties the image request to this fragment's lifecycle.
        Glide.with(this).load(shakeArticle?.articleImg).into(view?.imgShake)

        return view
    }
    companion object {
        fun newInstance(shakeArticle: ShakeArticle?): ShakeDialogFragment {
            val f = ShakeDialogFragment()
            val args = Bundle()
            args.putString("shake", Gson().toJson(shakeArticle))
            f.arguments = args
            return f
        }
    }

    override fun onDestroy() {
        super.onDestroy()


    }
}
