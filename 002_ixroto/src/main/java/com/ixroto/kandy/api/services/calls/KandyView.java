/*
 * Adds no behaviour of its own: the two-argument constructor is the one layout inflation calls, so
 * an app can declare the view in XML and pass it to a call.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.webrtc.view.VideoView;

/**
 * The view a call draws its local or remote video into, as an app puts it in its layout. It is the
 * base layer's VideoView, which the call hands to the media engine.
 */
public class KandyView extends VideoView {

    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
