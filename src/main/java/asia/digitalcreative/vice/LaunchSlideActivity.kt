/*
 * Shows a swipeable slideshow of images whose URLs come from JSON stored in preferences under the
 * key "splash" and parsed into SplashData. onCreate parses the data and fills pictures, then
 * initView asks createViews for one inflated page per picture and hands them to ViewPagerAdapter.
 * initView also adds one non-clickable radio button per page as a position indicator, kept in step
 * by a page-change listener. Only the last page shows a start button, which opens MainActivity and
 * closes this screen.
 */
package asia.digitalcreative.vice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton

import asia.digitalcreative.vice.network.SplashData
import asia.digitalcreative.vice.util.PreferencesUtils

import com.bumptech.glide.Glide
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_loading.*

class LaunchSlideActivity : AppCompatActivity() {

    // Read by createViews, so it must be assigned before initView runs.
    var pictures: List<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        val splashString = PreferencesUtils.getStringPreference(this,
                "splash",
                "")
        // If the preference is empty (Gson gives null) or the JSON has no data list, the screen
        // closes instead of showing slides.
        val splash = Gson().fromJson<SplashData>(splashString, SplashData::class.java)
        if(splash?.data == null) {
            finish()
            return
        }
        pictures = splash.data!!
        initView()
    }

    private fun initView() {
        val viewList = createViews()
        viewpager.adapter = ViewPagerAdapter(viewList)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The child index matches the page index because initView adds exactly one radio
            // button per page, in page order.
            override fun onPageSelected(position: Int) {
                (radiogroup.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        for (i in 0 until viewList.size) {
            val rb = newRadioButton()
            rb.setButtonDrawable(R.drawable.radio_btn)
            radiogroup.addView(rb)
        }
        // An empty data list yields no pages and no indicators, so this guard keeps getChildAt(0)
        // from returning null into the cast.
        if (radiogroup.childCount > 0) {
            (radiogroup.getChildAt(0) as RadioButton).isChecked = true
        }
    }

    private fun createViews(): List<View> {
        val list: MutableList<View> = ArrayList()
        for (i in pictures.indices) {
            // Inflated without a parent; the adapter attaches it to the pager later in
            // instantiateItem.
            val view: View = layoutInflater.inflate(R.layout.guide_view, null)
            val imageView = view.findViewById<ImageView>(R.id.img)
            Glide.with(this).load(pictures[i]).into(imageView)
            // Only the final slide gets the start button; with 3 pictures that is i == 2, and
            // slides 0 and 1 hide it.
            if (i == pictures.size - 1) {
                view.findViewById<Button>(R.id.startBtn).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.startBtn).setOnClickListener {
                    // Finishing after the start removes this screen from the back stack, so Back
                    // in MainActivity does not return to the slides.
                    startActivity(Intent(this@LaunchSlideActivity, MainActivity::class.java))
                    finish()
                }
            } else {
                view.findViewById<Button>(R.id.startBtn).visibility = View.GONE
            }
            list.add(view)
        }
        return list
    }

    private fun newRadioButton(): AppCompatRadioButton {
        val radioBtn = AppCompatRadioButton(this)
        // Not clickable, so the indicators only follow swipes and cannot be toggled by taps.
        radioBtn.isClickable = false
        radioBtn.setButtonDrawable(R.drawable.radio_btn)

        val params = ViewGroup.LayoutParams(dip2px(this, 15.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        radioBtn.layoutParams = params
        return radioBtn
    }

    // Rounds to the nearest pixel by adding 0.5 before truncating: 15dp at density 1.5 gives 22.5
    // + 0.5 = 23.
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    // Serves the prebuilt page views directly, so the key object for each page is the view itself,
    // which isViewFromObject checks.
    inner class ViewPagerAdapter(private val mListViews: List<View>) : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The view stays in mListViews after removal, so it can be re-added when the page
            // comes back without inflating it again.
            container.removeView(mListViews[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(mListViews[position], 0)
            return mListViews[position]
        }

        override fun getCount(): Int {
            return mListViews.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }
}
