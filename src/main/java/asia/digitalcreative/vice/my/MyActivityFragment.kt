/*
 * Placeholder screen built on the empty layout. Once the fragment is created it only writes a
 * fixed title into the name text view.
 */
package asia.digitalcreative.vice.my

import android.os.Bundle
import android.widget.TextView

import asia.digitalcreative.vice.R

import com.quavoria.core.BaseFragment

class MyActivityFragment : BaseFragment(){
    override fun afterCreate(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.name).text = "我的活动"
    }

    override fun getLayoutId(): Int {
        return R.layout.empty
    }

}
