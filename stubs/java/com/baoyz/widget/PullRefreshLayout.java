// Stands in for com.baoyz.widget.PullRefreshLayout (not served): hands on to the support library's
// SwipeRefreshLayout, whose setOnRefreshListener, setRefreshing and isRefreshing the callers use.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
