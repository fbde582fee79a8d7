/*
 * Stand-in for the SmartRefreshLayout 1.0.x library, which no registry here serves: only the
 * members this app calls. It wraps one scrolling child and calls onLoadmore when the user pulls
 * up while that child is at the end of its content; it draws no header or footer.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private OnLoadmoreListener loadmoreListener;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        // This stand-in has no pull-down refresh to turn on or off.
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        // This only clears the flag that blocks a second onLoadmore. The library's finishLoadmore
        // also closes its footer with an animation, which this stub, having no footer, never does.
        loading = false;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            View content = getChildAt(0);
            if (!loading && loadmoreListener != null && content != null
                    && downY - ev.getY() > touchSlop && !content.canScrollVertically(1)) {
                loading = true;
                loadmoreListener.onLoadmore(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
