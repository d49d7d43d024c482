/*
 * The ViewPager calls transformPage for every attached page on each scroll frame, with position
 * relative to the current page: 0 is centred, 1 is one page to the right and -1 is one page to the
 * left. The constructor's type picks the effect, and only DEPTH exists. The else branch resets
 * every property the first branch sets, so a page that leaves the 0 to 1 range returns to its
 * normal look.
 */
package com.belsalix;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animations for a ViewPager. DEPTH: the page leaving to the left slides away as usual, while
 * the page coming from the right rises from behind it, fading in and growing from three quarters
 * of its size.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        switch (mTransformType) {
            case DEPTH:
                if (position > 0f && position < 1f) {
                    // The page coming in from the right: cancel the pager's own slide so it stays
                    // under the current page, fading in and growing as it rises.
                    float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
                    // Worked example at position 0.4: alpha is 0.6, translation is -0.4 of the
                    // width (cancelling the pager's own offset), and scale is 0.75 + 0.25 × 0.6 =
                    // 0.9.
                    page.setAlpha(1f - position);
                    page.setTranslationX(page.getWidth() * -position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                } else {
                    // The current page, the one leaving to the left, and pages off screen: in
                    // their own place, unchanged. (A page the pager has just added and not yet
                    // laid out reports a position of zero or less, so it lands here too.)
                    page.setAlpha(1f);
                    page.setTranslationX(0f);
                    page.setScaleX(1f);
                    page.setScaleY(1f);
                }
                break;
        }
    }

    public enum TransformType {
        DEPTH
    }
}
