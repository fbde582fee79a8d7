/*
 * Gates both touch entry points on one flag, which is off by default and can be flipped at any
 * time, so the pager swipes normally until setNoScroll(true) is called.
 */
package com.tv165.film.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes while noScroll is set, so only setCurrentItem changes pages.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the page's own views, so taps on them still work
        // while swiping is off.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }
}
