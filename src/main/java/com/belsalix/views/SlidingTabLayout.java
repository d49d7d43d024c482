/*
 * Draws a row of tab labels in a horizontal scroll view and keeps it in step with a ViewPager.
 * setViewPager builds one TextView per adapter page and registers a page listener; that listener
 * records the page and scroll fraction through moveIndicator, which also scrolls the strip. The
 * strip's own onDraw then calls drawIndicator, which paints an underline between the current tab
 * and the next one according to that fraction.
 */
package com.belsalix.views;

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
 * A scrollable strip of tabs over a ViewPager: one TextView per page title. Tapping a tab selects
 * its page, and an underline under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Text size of the tabs created by later setViewPager calls.
     */
    public static int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * Holds the tab views; the scroll view's only child.
     */
    private final LinearLayout mTabStrip;
    /**
     * Reused for every draw rather than allocated in onDraw.
     */
    private final Paint mIndicatorPaint = new Paint();
    private final float mDensity;
    /**
     * A single default colour, so every tab uses it until setSelectedIndicatorColors is called.
     */
    private int[] mIndicatorColors = {0xFF3F51B5};
    /**
     * Written by moveIndicator and read by drawIndicator; together with mSelectionOffset it places
     * the underline.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;
    /**
     * Kept so onPageSelected can tell a tap-driven jump from a swipe already moving the indicator.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private ViewPager mViewPager;

    /**
     * Registered on the pager in setViewPager and called once directly there to place the
     * indicator on the starting page.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            moveIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Marks only the tab at position as selected and clears the selected state of every
            // other tab.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // While the pager scrolls, onPageScrolled moves the indicator; a jump moves it here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                moveIndicator(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Record the pager's scroll state for the idle check in onPageSelected.
            mScrollState = state;
        }
    };

    /**
     * The density turns the dp sizes used below into pixels.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, so when all tabs fit their weights
        // spread them across it.
        setFillViewport(true);
        // The strip's onDraw paints only the underline, which sits under the tab text.
        mTabStrip = new LinearLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawIndicator(canvas);
            }
        };
        // A LinearLayout skips onDraw by default, so without this the underline would never be
        // painted.
        mTabStrip.setWillNotDraw(false);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The underline colour of the tab at position i is colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        // Pass at least one colour: drawIndicator takes the tab index modulo the array length. For
        // example with two colours, tab 3 uses colors[1].
        mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter (which must be set first) and follows the pager.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets a second call rebuild the tabs for a new adapter.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels; at density 2 that is 32 px of padding on each side of the label.
        int padding = (int) (16 * mDensity);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            // A final copy of the loop index, so each tab's click handler keeps its own page
            // number.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Weight 1 on every tab shares spare width evenly when the strip is wider than the
            // labels.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Forcing the idle state makes the direct onPageSelected call below move the indicator to
        // the current page at once.
        mScrollState = ViewPager.SCROLL_STATE_IDLE;
        mPageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Stores the position and fraction for drawIndicator, requests a redraw and scrolls the strip
     * to follow.
     */
    private void moveIndicator(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        mSelectedPosition = position;
        mSelectionOffset = offset;
        mTabStrip.invalidate();
        // Keep the selected tab in view, a little in from the left edge.
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        // The first tab with no offset scrolls to 0; every other target sits 24 dp left of the
        // tab. For example at density 2, a tab at left 300 and width 150 with offset 0.5 gives 300
        // + 75 − 48 = 327; HorizontalScrollView keeps the value within its scroll range.
        if (position > 0 || offset > 0f) {
            target -= (int) (24 * mDensity);
        }
        scrollTo(target, 0);
    }

    /**
     * Draws nothing when the strip has no tab at mSelectedPosition, for example before any tabs
     * are built.
     */
    private void drawIndicator(Canvas canvas) {
        View tab = mTabStrip.getChildAt(mSelectedPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // getChildAt returns null past the last tab, so on the final page the underline stays
        // under that tab.
        View next = mTabStrip.getChildAt(mSelectedPosition + 1);
        // Interpolates both edges toward the next tab. For example, a tab spanning 0 to 100, a
        // next tab spanning 100 to 250 and offset 0.4 give left 40 and right 160.
        if (mSelectionOffset > 0f && next != null) {
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        int height = mTabStrip.getHeight();
        // The colour follows the tab the swipe starts from, not the one it is heading toward.
        mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
        // A bar 3 dp tall along the bottom edge of the strip.
        canvas.drawRect(left, height - 3 * mDensity, right, height, mIndicatorPaint);
    }
}
