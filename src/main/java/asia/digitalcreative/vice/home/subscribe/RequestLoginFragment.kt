/*
 * Shows a screen whose single button opens LoginActivity; the layout comes from getLayoutId, and
 * afterCreate does nothing.
 */
package asia.digitalcreative.vice.home.subscribe

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.user.LoginActivity

import com.quavoria.core.BaseFragment

class RequestLoginFragment : BaseFragment() {
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView()!! throws if the fragment has no root view, and each tap calls startActivity
        // with the hosting activity as context.
        getView()!!.findViewById<Button>(R.id.btn_login).setOnClickListener {
            startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_request_login
    }

    override fun afterCreate(savedInstanceState: Bundle?) {

    }
}
