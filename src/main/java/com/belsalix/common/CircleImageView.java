/*
 * Clips every draw of the network image to a circle centred in the padded content area, lets
 * NetworkImageView draw, then restores the canvas.
 */
package com.belsalix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn as a circle: the image is clipped to the largest circle that fits the
 * view's content area.
 */
public class CircleImageView extends NetworkImageView {

    /**
     * Reused across draws so onDraw allocates nothing. It is reset before each use because the
     * view's size can change.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        // The radius is half the shorter side. In a 100 by 60 content area the radius is 30, and
        // the centre is at (left + 50, top + 30).
        clipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restoreToCount limit the clip to this draw, so nothing drawn afterwards is
        // clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
