package android.widget;

import android.content.Context;
import android.view.View;

/**
 * Compile-time stand-in for the platform's TabHost, read by the Kotlin compiler only (it is put in
 * front of android-all on the Kotlin class path; the app runs on the real class). Kotlin 1.7's
 * class reader loses the members of the platform's inner class TabSpec, so this copy declares the
 * TabHost members the app calls, with the platform's signatures.
 */
public class TabHost extends FrameLayout {
    public TabHost(Context context) { super(context); }

    public TabSpec newTabSpec(String tag) { throw new UnsupportedOperationException(); }
    public TabWidget getTabWidget() { throw new UnsupportedOperationException(); }
    public int getCurrentTab() { throw new UnsupportedOperationException(); }
    public void setCurrentTab(int index) { throw new UnsupportedOperationException(); }
    public void setCurrentTabByTag(String tag) { throw new UnsupportedOperationException(); }
    public void setOnTabChangedListener(OnTabChangeListener l) { throw new UnsupportedOperationException(); }

    public interface OnTabChangeListener {
        void onTabChanged(String tabId);
    }

    public class TabSpec {
        public TabSpec setIndicator(View view) { throw new UnsupportedOperationException(); }
    }
}
