/*
 * Adds nothing to FrameLayout but its own type, and has only the two-argument constructor, the one
 * used when the view is inflated from XML.
 */
package com.ixroto.mobile.core.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame a VideoView puts its renderer in. Nothing sets a part of the frame in percent, so each
 * child takes the whole frame, as in a FrameLayout.
 */
public class PercentFrameLayout extends FrameLayout
{
    public PercentFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
