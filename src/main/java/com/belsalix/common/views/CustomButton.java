/*
 * Only passes layout attributes through to Button, so the class can be named in XML layouts.
 */
package com.belsalix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button the app's layouts use. It adds no font or behaviour of its own.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
