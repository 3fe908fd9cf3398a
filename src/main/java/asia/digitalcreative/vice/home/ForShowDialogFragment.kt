/*
 * Shows a dialog holding one image loaded from a URL, with a single button that closes it.
 * newInstance stores the URL in the fragment arguments, onCreate reads it back into imageUrl, and
 * onCreateView loads it into the shake layout, so the URL survives the fragment being recreated.
 */
package asia.digitalcreative.vice.home

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import asia.digitalcreative.vice.R

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.shake.view.*

class ForShowDialogFragment : DialogFragment() {

    var imageUrl:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageUrl = arguments.getString("imageUrl")

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.shake, container, false)
        view?.btnOK?.text = "确定"
        view?.btnOK?.setOnClickListener {
            dismiss()
        }
        // The layout is shared with the shake dialog; hiding cancel leaves OK as the only button.
        view?.btnCancel?.visibility = View.GONE
        Glide.with(this).load(imageUrl).into(view?.imgShake)

        return view
    }
    companion object {
        fun newInstance(imageUrl: String?): ForShowDialogFragment {
            val f = ForShowDialogFragment()
            val args = Bundle()
            args.putString("imageUrl", imageUrl)
            f.arguments = args
            return f
        }
    }

    override fun onDestroy() {
        super.onDestroy()


    }
}
