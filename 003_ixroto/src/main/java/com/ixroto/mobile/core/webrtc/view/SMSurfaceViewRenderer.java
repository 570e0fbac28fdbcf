/*
 * Extends the WebRTC SurfaceViewRenderer so that it records the aspect ratio of the incoming
 * video, corrected for rotation, each time the frame size changes, and tells a listener through
 * ThreadManager. init stores the listener and registers the frame events. release zeroes the
 * ratio, sends one last notice and then drops the listener.
 */
package com.ixroto.mobile.core.webrtc.view;

import android.content.Context;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class SMSurfaceViewRenderer extends SurfaceViewRenderer
{
    private SMSurfaceViewRendererListener surfaceViewRendererListener;
    private float videoAspectRatio;

    /**
     * Width over height of the latest frame after rotation, or 0 before the first frame and after
     * release.
     */
    protected float getVideoAspectRatio()
    {
        return videoAspectRatio;
    }
    public SMSurfaceViewRenderer(Context context)
    {
        super(context);
    }

    public void init(EglBase.Context eglBaseContext,
            final SMSurfaceViewRendererListener surfaceViewRendererListener)
    {
        this.surfaceViewRendererListener = surfaceViewRendererListener;
        super.init(eglBaseContext, new RendererCommon.RendererEvents()
        {
            @Override
            public void onFrameResolutionChanged(final int videoWidth, final int videoHeight,
                    final int rotation)
            {
                LogManager.log(
                        Constants.LogLevel.TRACE,
                        "SMSurfaceViewRenderer",
                        "FrameResolutionChanged - width : " + videoWidth + ", heigth : "
                                + videoHeight + "rotation : " + rotation);
                // The cast to float comes first, so 640 by 480 gives 1.333 rather than the integer
                // 1.
                videoAspectRatio = (float) videoWidth / videoHeight;

                // A frame turned a quarter way is shown with its sides swapped, so 640 by 480 at
                // rotation 90 becomes 0.75.
                if (rotation == 90 || rotation == 270)
                {
                    videoAspectRatio = 1.0f / videoAspectRatio;
                }
                ThreadManager.getInstance().dispatch(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        surfaceViewRendererListener.videoViewResolutionChanged();
                    }
                });
            }

            @Override
            public void onFirstFrameRendered()
            {
            }
        });
    }

    @Override
    public void release()
    {
        // The ratio is zeroed before the notice, so the listener reads 0 for a released view.
        videoAspectRatio = 0.0f;
        ThreadManager.getInstance().dispatch(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != surfaceViewRendererListener)
                {
                    surfaceViewRendererListener.videoViewResolutionChanged();
                    // Clearing the listener after the last notice means a second release sends
                    // nothing.
                    surfaceViewRendererListener = null;
                }
            }
        });
        super.release();
    }

}
