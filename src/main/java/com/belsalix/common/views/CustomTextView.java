/*
 * Passes layout attributes through to TextView. This two-argument constructor is the one that XML
 * inflation calls.
 */
package com.belsalix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the app's layouts use. It adds no font or behaviour of its own.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
