/*
 * Frame layout that holds one SMSurfaceViewRenderer, adds it on the WebRTC dispatcher thread and
 * hands it out to callers. The renderer is made in the constructor and, after release, rebuilt on
 * demand by getRenderer. Mirroring and aspect ratio requests are passed through to it, with 0 as
 * the ratio when none exists.
 */
package com.ixroto.mobile.core.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.utils.WebRTCThreadDispatcher;

import java.util.concurrent.CountDownLatch;

import org.webrtc.RendererCommon;

/**
 * PercentFrameLayout to handle the video view
 * 
 */
public class VideoView extends PercentFrameLayout
{
    /**
     * This field is volatile because it is set on the caller's thread and read inside the task run
     * by WebRTCThreadDispatcher.
     */
    private volatile SMSurfaceViewRenderer viewRenderer;

    private final String TAG = "WebRTC.VideoView";

    public VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating VideoView");
        addRenderer(context);

    }

    /**
     * To add renderer for view
     * 
     * @param context
     */
    private void addRenderer(Context context)
    {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating View Renderer");

        // The latch makes the caller wait until the dispatched task has attached the renderer, so
        // the scaling type below is set on a view that is already in the layout.
        final CountDownLatch renderCreateLatch = new CountDownLatch(1);
        viewRenderer = new SMSurfaceViewRenderer(context);
        WebRTCThreadDispatcher.getInstance().dispatchCallback(new Runnable()
        {
            public void run()
            {
                addView(viewRenderer);
                renderCreateLatch.countDown();
            }
        });
        try
        {
            renderCreateLatch.await();
        }
        catch (InterruptedException e1)
        {
            // On interrupt the wait ends early, and the method carries on even if the view is not
            // yet attached.
            e1.printStackTrace();
        }
        viewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    public SMSurfaceViewRenderer getRenderer()
    {
        if (viewRenderer == null)
        {
            addRenderer(getContext());
        }
        return viewRenderer;
    }

    public void release()
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Releasing Video View");
        WebRTCThreadDispatcher.getInstance().dispatchCallback(new Runnable()
        {
            public void run()
            {
                removeAllViews();
            }
        });
        // The renderer is released and cleared so that a later getRenderer builds a fresh one.
        if (viewRenderer != null)
        {
            viewRenderer.release();
            viewRenderer = null;
        }
    }

    public void setMirror(boolean mirror)
    {
        if (viewRenderer != null)
        {
            viewRenderer.setMirror(mirror);
        }
    }

    public float getVideoAspectRatio()
    {
        if (viewRenderer != null)
        {
            return viewRenderer.getVideoAspectRatio();
        }
        // 0 means no renderer is present.
        return 0.0f;
    }
}
