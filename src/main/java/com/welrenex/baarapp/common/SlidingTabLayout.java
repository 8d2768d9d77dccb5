/*
 * Wraps a horizontal LinearLayout of generated TextViews in a scroll view and ties it both ways to
 * a ViewPager. A tab click sets the pager's item, and the pager's onPageSelected calls selectTab.
 * selectTab updates every tab's selected state and alpha, scrolls the chosen tab into view and
 * redraws the strip. TabStrip then paints the indicator from whichever child is selected, so each
 * child's selected flag is the state both parts share. Layout params are fixed when tabs are
 * created, so setDistributeEvenly must come before setViewPager.
 */
package com.welrenex.baarapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs for a ViewPager: one TextView per page title. Tapping a tab shows its
 * page, and the selected tab is marked (selected state and a bar under it).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets the strip stretch to the scroll view's width, which equal-weight tabs
        // need in order to fill it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** When true the tabs share the strip's width equally. Call before setViewPager. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /** Builds the tabs from the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // One tab per adapter page, in adapter order, so a child's index equals its page position.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabStrip.addView(createTab(adapter.getPageTitle(i), i));
        }
        // Marks the starting tab directly, since no page change has happened yet.
        selectTab(pager.getCurrentItem());
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        // Example: on a screen of density 2.0 the padding is 32 by 24 pixels.
        int horizontal = dp(16), vertical = dp(12);
        tab.setPadding(horizontal, vertical, horizontal, vertical);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setText(title);
        if (distributeEvenly) {
            // Width 0 with weight 1 splits the strip's width equally, whatever the title lengths.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the viewPager field at click time, so the click goes to the pager set most
                // recently.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Tabs that are not selected are dimmed to 60% opacity.
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        // The strip, not the tabs, draws the indicator, so the strip must redraw whenever the
        // selection moves.
        tabStrip.invalidate();
        // getChildAt gives null for a position out of range, such as 0 with an empty adapter, and
        // then no scroll happens.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the tab's left edge sits at the view's left; the scroll is clamped at the
            // end of the strip.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The row of tabs; draws a bar in the tab's text colour under the selected tab. */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless told otherwise; without this line the indicator
            // never appears.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (tab.isSelected()) {
                    // The colour is read at draw time, so a text colour that changes with the
                    // selected state is followed.
                    indicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
                    // Draws a bar 3 dp tall along the strip's bottom edge, spanning the tab from
                    // its left edge to its right.
                    canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), indicatorPaint);
                }
            }
        }
    }
}
