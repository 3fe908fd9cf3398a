/*
 * Image view that tints its drawable for night mode. Untagged views show drawables unchanged. For
 * tagged views, setImageDrawable darkens the drawable with a colour filter when the default night
 * mode is on, and clears the filter otherwise. setImageBitmap and applyDayNight both send the
 * current drawable back through setImageDrawable so the filter matches the mode.
 */
package xyz.lorvavo.skinsprite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DayNightImageView extends AppCompatImageView implements Skinnable {

    /**
     * Defaults to true; read and written only through the Skinnable methods.
     */
    private boolean skinnable = true;

    public DayNightImageView(Context context) {
        super(context);
    }

    public DayNightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayNightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyDayNight() {
        // Re-sets the current drawable so its filter is recomputed for the mode now in effect.
        setImageDrawable(getDrawable());
    }

    @Override
    public boolean isSkinnable() {
        return skinnable;
    }

    @Override
    public void setSkinnable(boolean skinnable){
        this.skinnable = skinnable;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Object tag = getTag();
        if(tag == null){
            super.setImageDrawable(drawable);
            return;
        }
        // Tagged views are darkened in night mode; vector drawables are left untouched on API 21+
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            if (drawable != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !(drawable instanceof VectorDrawable))) {
                    // Multiplying each channel by 0xcc scales it to 204/255, about 80%, so white
                    // becomes 0xcccccc.
                    drawable.setColorFilter(0xffcccccc, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            if(drawable != null){
                // Removes a filter set earlier in night mode, because applyDayNight passes the
                // same drawable back in.
                drawable.setColorFilter(null);
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Re-applies the mode filter to the drawable built from the bitmap.
        setImageDrawable(getDrawable());
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
    }
}
