/*
 * Keeps one process-wide manager that initializes the WebRTC library once, builds a peer
 * connection factory and peer connection per call, and owns the single local video pipeline shared
 * across calls. getInstance creates the instance and runs initialize, which sets up the
 * orientation listener and the global library options. createWebRTCCall then builds a factory on
 * the worker thread and wires a PCObserver to the new WebRTCCall. Camera or screen video comes
 * from getVideoSource, which calls stopVideoSources to stop any previous capturer, source and
 * texture helper before creating new ones. ICE servers are read from Configuration each time a
 * peer connection is built.
 */
package com.ixroto.mobile.core.webrtc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CustomVideoTrackSourceObserver;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MobileSDKLogger;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

/**
 * WebRTCCallManager class is a singleton class to maintain a media channel for
 * audio and video.
 *
 */
public class WebRTCCallManager
{
    /*
     * Constants
     */
    private static final String TAG = "WebRTCCallManager";

    /**
     * Name given to the SurfaceTextureHelper thread created for each new video source, whether
     * camera or screen.
     */
    private static final String VIDEO_CAPTURER_THREAD_NAME = "VideoCapturerThread";

    /**
     * Last factory built by initPeerConnectionFactory; it is written from the worker thread when
     * the caller is not on it, and it is overwritten by every new call.
     */
    private PeerConnectionFactory peerConnectionFactory = null;

    /**
     * Capturer is used to get video contents to be send to the peer
     */
    protected VideoCapturer videoCapturer = null;

    /**
     * videoSource refers to the source of video 'frames'. (device camera or file).
     * This will be part of RTC connection which will be send to peer.
     */
    private VideoSource videoSource = null;

    /**
     * Helper whose thread delivers frames for the current capturer; disposed in stopVideoSources.
     */
    private SurfaceTextureHelper surfaceTextureHelper = null;

    /**
     * Listener to listen changes in physical orientation.
     */
    private OrientationEventListener myOrientationEventListener = null;

    /**
     * Default Camera mode
     */
    private int currentCaptureDevicePosition = Config.defaultCameraMode;

    /**
     * Lazily created by getInstance; setInstance and reset replace or clear it without releasing
     * any video sources.
     */
    private static WebRTCCallManager instance = null;

    /**
     * Private so that instances come only from getInstance, which also runs initialize.
     */
    private WebRTCCallManager(){}

    /**
     * Get singleton instance of WebRTCCallManager
     * And prepare the orientation listener
     *
     * @return WebRTCCallManager instance
     */
    public synchronized static WebRTCCallManager getInstance()
    {
        // The first call creates the instance and runs initialize once; because the method is
        // synchronized, two threads cannot both create it.
        if (instance == null)
        {
            LogManager.log(LogLevel.TRACE, TAG, "initializing " + TAG);

            instance = new WebRTCCallManager();
            instance.initialize();

            LogManager.log(LogLevel.TRACE, TAG, "initialized " + TAG);
        }

        return instance;
    }

    /**
     * Replaces the singleton without calling initialize, so the given manager must already be
     * usable; unlike getInstance, this method is not synchronized.
     */
    public static void setInstance(WebRTCCallManager webRTCCallManager)
    {
        instance = webRTCCallManager;
    }

    /**
     * Stops camera or screen capture, frees the video source and the texture helper, then disposes
     * the factory passed in.
     */
    public void releaseSources(PeerConnectionFactory peerConnectionFactory)
    {
        stopVideoSources();

        if (peerConnectionFactory != null)
        {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    /**
     * Drops only the singleton reference; the next getInstance builds a new manager and runs
     * PeerConnectionFactory.initialize again.
     */
    public static void reset()
    {
        instance = null;
    }

    /**
     * Runs once per instance from getInstance and must run before any factory is built, since
     * PeerConnectionFactory.initialize sets process-wide library options.
     */
    private void initialize()
    {
        initRotateOrientations();

        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(Globals.applicationContext);
        // Routes native WebRTC logs at verbose severity and above into MobileSDKLogger.
        builder.setInjectableLogger(MobileSDKLogger.getInstance(), Logging.Severity.LS_VERBOSE);
        PeerConnectionFactory.initialize(builder.createInitializationOptions());
    }

    /**
     * Builds a factory with hardware or software video codecs and an audio device module, and
     * makes sure the build runs on the ThreadManager worker thread. If the caller is already that
     * thread, it builds directly. Otherwise it dispatches the build and spins until the runnable
     * sets the flag, so the method returns only after the field holds the new factory.
     */
    private synchronized PeerConnectionFactory initPeerConnectionFactory(final EglBase localEglBase, final EglBase remoteEglBase, boolean videoCodecHwAcceleration)
    {
        LogManager.log(LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");

        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;


        // Hardware codecs need EGL contexts: the encoder uses the local one for captured frames,
        // and the decoder uses the remote one for received video.
        if (videoCodecHwAcceleration) {
            // The two boolean flags are the Intel VP8 switch and the H.264 high-profile switch of
            // DefaultVideoEncoderFactory.
            encoderFactory = new DefaultVideoEncoderFactory(localEglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, true);
            decoderFactory = new DefaultVideoDecoderFactory(remoteEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        final AudioDeviceModule adm = Utils.createJavaAudioDevice();

        // Set by the dispatched runnable; it is atomic so that the waiting thread sees the write
        // made on the worker thread.
        final AtomicBoolean isPeerConnectionFactoryInitialized = new AtomicBoolean(false);

        if (ThreadManager.getInstance().isCurrentWorkerThread())
            peerConnectionFactory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).setAudioDeviceModule(adm).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();
        else
        {
            ThreadManager.getInstance().dispatch(new Runnable()
            {
                @Override
                public void run()
                {
                    peerConnectionFactory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).setAudioDeviceModule(adm).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();

                    isPeerConnectionFactoryInitialized.set(true);
                }
            });

            // wait until the worker thread has created the factory
            while(!isPeerConnectionFactoryInitialized.get())
            {
                ;
            }
        }

        adm.release();

        return peerConnectionFactory;
    }

    /**
     * Creates the orientation listener to get the degree of the phone's position
     *
     */
    private void initRotateOrientations()
    {
        LogManager.log(LogLevel.TRACE, TAG, "Initializing rotate orientations");

        // An OrientationEventListener starts out disabled; getVideoSource enables it once camera
        // capture starts, and stopVideoSources disables it.
        myOrientationEventListener = new OrientationEventListener(
                Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int angle)
            {
                // Each sensor reading, in degrees or ORIENTATION_UNKNOWN, is handed to Utils to
                // set the camera orientation.
                Utils.setCameraOrientation(angle);
            }
        };
    }

    /**
     * Creates a peerConnection factory and a peer connection and adds them to a webRTC call.
     *
     * @param webRTCCallInterface as call listener
     * @return WebRTCCall object
     */
    public WebRTCCall createWebRTCCall(WebRTCCallInterface webRTCCallInterface)
    {
        LogManager.log(LogLevel.INFO, TAG, "Initiating a WebRTC call object");

        // Separate EGL contexts serve local capture and encoding and remote decoding; both are
        // passed into the call together with the factory.
        final EglBase localEglBase = EglBase.create();
        final EglBase remoteEglBase = EglBase.create();

        // Hardware codec acceleration is always requested for calls; this call also sets the
        // peerConnectionFactory field.
        final PeerConnectionFactory peerConnectionFactory = initPeerConnectionFactory(localEglBase, remoteEglBase, true /* videoCodecHwAcceleration */);

        // Trickle ICE uses PCObserverTrickle; any other ICE option gets the base PCObserver.
        PCObserver observer = (Config.iceOption == ICEOptions.ICE_TRICKLE) ? new PCObserverTrickle() : new PCObserver();

        WebRTCCall webRTCCall = new WebRTCCall(peerConnectionFactory, createPeerConnection(observer, peerConnectionFactory), webRTCCallInterface, localEglBase, remoteEglBase);
        // The observer exists before the call does, so the call is linked to the observer here,
        // after construction, in both directions.
        observer.setWebRTCCall(webRTCCall);
        webRTCCall.observer = observer;

        return webRTCCall;
    }

    /**
     * Builds the RTC configuration from the configured ICE servers. It enables TCP candidates,
     * allows all ICE transport types, uses balanced bundling and negotiates RTCP muxing.
     */
    PeerConnection createPeerConnection(PCObserver observer, PeerConnectionFactory peerConnectionFactory)
    {
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(getICEServers());
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfiguration.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        return peerConnectionFactory.createPeerConnection(rtcConfiguration, Utils.createPeerConnectionConstraints(), observer);
    }
    /**
     * Creates media stream.
     *
     * @return MediaStream object
     */
    MediaStream createMediaStream(PeerConnectionFactory peerConnectionFactory)
    {
        LogManager.log(LogLevel.TRACE, TAG, "Creating Media stream");
        // The stream label is a fixed string, so every local stream from this manager carries the
        // same id.
        return peerConnectionFactory.createLocalMediaStream("SPDRASTRM");
    }

    /**
     * Creates an audio track
     * @param peerConnectionFactory factory used to create the audio source and track
     */
    AudioTrack createAudioTrack(PeerConnectionFactory peerConnectionFactory) throws MobileException
    {
        LogManager.log(LogLevel.TRACE, TAG, "Creating and adding audio to stream");

        // The audio source uses the echo cancellation constraint from getAudioConstraints; the
        // track id is fixed, as it is for the video tracks.
        AudioTrack audioTrack =  peerConnectionFactory.createAudioTrack("SPDRSTRMa0", peerConnectionFactory.createAudioSource(getAudioConstraints()));

        return audioTrack;
    }

    /**
     * Creates a camera video track
     * @param peerConnectionFactory factory used to create the video track
     * @param eglBase
     */
    VideoTrack createVideoTrack(PeerConnectionFactory peerConnectionFactory, final int cameraType, Camera.Size preferredSize, CustomVideoTrackSourceObserver customVideoTrackSourceObserver, EglBase eglBase) throws MobileException
    {
        LogManager.log(LogLevel.TRACE, TAG, "Adding Video to stream");
        // The video source may be the camera source that is already running when the camera index
        // matches; see getVideoSource.
        return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(peerConnectionFactory, cameraType, preferredSize, customVideoTrackSourceObserver, eglBase));
    }

    /**
     * Screen-share variant: the permission result of a MediaProjection request drives a screen
     * capturer, and the track reuses the camera variant's video track id.
     */
    VideoTrack createVideoTrack(PeerConnectionFactory peerConnectionFactory, Intent mediaProjectionPermissionResultData, EglBase eglBase) throws MobileException
    {
        LogManager.log(LogLevel.TRACE, TAG, "Adding ImageVideo to stream");
        return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(peerConnectionFactory, mediaProjectionPermissionResultData, eglBase));
    }

    /**
     * Tries to stop all the video sources
     */
    void stopVideoSources()
    {
        // Teardown order is capture first, then the source, then the texture helper whose thread
        // delivered the frames.
        LogManager.log(LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");

        if (null != videoCapturer)
        {
            try
            {
                // stopCapture can block while the capturer's thread finishes; an interrupt is
                // logged and teardown continues.
                videoCapturer.stopCapture();
            }
            catch (InterruptedException e)
            {
                LogManager.log(LogLevel.ERROR, TAG, "stopVideoSources method error. Error description : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        if (null != videoSource)
        {
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is stopped");
            videoSource.dispose();
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is disposed");
            videoSource = null;
        }

        if (null != surfaceTextureHelper)
        {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }

        // Cleared even when stopCapture failed, so the next getVideoSource builds a fresh
        // capturer.
        videoCapturer = null;

        // Orientation updates are needed only while a camera captures; the camera variant of
        // getVideoSource enables the listener again.
        myOrientationEventListener.disable();
    }

    /**
     * Gets video capture device for the parameter
     *
     * @param cameraIndex of which camera type (front / back) device need to be selected
     *
     * @return VideoCapturer object.
     */
    VideoCapturer getVideoCapturer(int cameraIndex)	throws MobileException
    {
        // Index 0 selects a back-facing camera and 1 a front-facing one. Any other value matches
        // no device and ends in the exception below, although the log then names it front.
        String cameraType = cameraIndex == 0 ? "back" : "front";
        // Camera1 API with texture capture turned off by the false argument, so frames arrive as
        // byte buffers.
        CameraEnumerator enumerator =  new Camera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();
        LogManager.log(LogLevel.TRACE, TAG, "Trying to get " + cameraType + " video capturing device");

        // Cleared first so that a failed lookup leaves no stale capturer in the field.
        videoCapturer = null;
        for (String deviceName : deviceNames)
        {
            // && binds tighter than ||, so this reads as front requested and front-facing, or back
            // requested and back-facing; the first matching device that yields a capturer wins.
            if ((cameraIndex == 1) && enumerator.isFrontFacing(deviceName) || (cameraIndex == 0) && enumerator.isBackFacing(deviceName))
            {
                Logging.d(TAG, "Creating " + cameraType + " facing camera capturer.");
                // A null events handler is passed, and this local variable shadows the field until
                // it is checked.
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null)
                {
                    // Records the camera index so getVideoSource can reuse the live source when
                    // the same camera is requested again.
                    currentCaptureDevicePosition = cameraIndex;
                    this.videoCapturer = videoCapturer;
                    return this.videoCapturer;
                }
            }
        }

        String errorMsg = cameraType + " video capturer devices is not available";
        LogManager.log(LogLevel.ERROR, TAG, cameraType + " video capturer devices is not available");
        // Reached when no device matches, or when every matching device fails to yield a capturer.
        throw new MobileException(4013, errorMsg);
    }

    /**
     * ScreenCapturerAndroid relies on MediaProjection, which was added in API level 21.
     */
    @TargetApi(21)
    private VideoCapturer getVideoCapturer(Intent mediaProjectionPermissionResultData) throws MobileException
    {
        // The callback only logs when the projection stops; capture teardown is left to
        // stopVideoSources.
        videoCapturer = new ScreenCapturerAndroid(mediaProjectionPermissionResultData, new MediaProjection.Callback()
        {
            @Override
            public void onStop()
            {
                LogManager.log(LogLevel.ERROR, TAG, "User revoked permission to capture the screen.");
            }
        });

        return videoCapturer;
    }

    /**
     * Creating video source and start to capture the selected camera contents (front / back)
     * By default it uses 640*480 as resolution
     *
     * @param cameraIndex of which camera type (front / back) device need to be selected
     * @param preferredSize of the video resolution
     * @param customVideoTrackSourceObserver as a proxy between local and peer connection observers
     *
     * @return VideoSource object
     * @throws MobileException
     */
    private VideoSource getVideoSource(PeerConnectionFactory peerConnectionFactory, int cameraIndex, Camera.Size preferredSize,
                                       CustomVideoTrackSourceObserver customVideoTrackSourceObserver, EglBase eglBase) throws MobileException
    {
        // if video resource is already created, then return it
        LogManager.log(LogLevel.TRACE, TAG, "Getting video source");

        // Same camera with a live camera source returns it without restarting capture; in that
        // case preferredSize and the new observer are ignored. A screen source is replaced.
        if ((currentCaptureDevicePosition == cameraIndex) && (videoSource != null) && !videoCapturer.isScreencast())
        {
            LogManager.log(LogLevel.WARNING, TAG, "Video Source is in use");
            return videoSource;	
        }

        // Any other case tears down the old capturer, source and helper before building new ones,
        // so only one capture pipeline exists at a time.
        stopVideoSources();

        // Sets the videoCapturer field and currentCaptureDevicePosition, or throws when no
        // matching camera exists, before any new helper or source is created.
        getVideoCapturer(cameraIndex);
        // The helper runs on its own thread named VIDEO_CAPTURER_THREAD_NAME and shares the given
        // EGL context.
        surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());
        videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
        // The capturer reports to the custom observer, which is given the source's own capturer
        // observer as its delegate.
        customVideoTrackSourceObserver.setDelegate(videoSource.getCapturerObserver());

        if (videoCapturer != null)
        {
            videoCapturer.initialize(surfaceTextureHelper, Globals.applicationContext, customVideoTrackSourceObserver);

            if (preferredSize != null)
            {
                // The frame rate comes from Configuration in both branches; only the size differs.
                videoCapturer.startCapture(preferredSize.width, preferredSize.height, Configuration.getInstance().getFps());
            }
            else
            {
                // With no preferred size, capture runs at 640 wide by 480 high.
                videoCapturer.startCapture(640, 480, Configuration.getInstance().getFps());
            }
        }

        // Starts orientation updates for camera frames; the screen variant does not enable them.
        myOrientationEventListener.enable();

        LogManager.log(LogLevel.TRACE, TAG, "Video source is ready to use");

        return videoSource;
    }

    /**
     * The screen variant always rebuilds the pipeline, with no reuse check, and passes the
     * source's observer straight to the capturer.
     */
    private VideoSource getVideoSource(PeerConnectionFactory peerConnectionFactory, Intent mediaProjectionPermissionResultData,
                                       EglBase eglBase) throws MobileException
    {
        stopVideoSources();

        surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURER_THREAD_NAME, eglBase.getEglBaseContext());
        getVideoCapturer(mediaProjectionPermissionResultData);
        videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());

        if (videoCapturer != null)
        {
            videoCapturer.initialize(surfaceTextureHelper, Globals.applicationContext, videoSource.getCapturerObserver());

            // Uses the configured resolution when it is set, otherwise 360 wide by 640 high; both
            // paths use a fixed 15 fps instead of the configured rate.
            if (Config.videoResolution != null)
                videoCapturer.startCapture(Config.videoResolution.width, Config.videoResolution.height, 15);
            else
                videoCapturer.startCapture(360, 640, 15);

        }

        LogManager.log(LogLevel.TRACE, TAG, "ImageSource is ready to use");
        return videoSource;
    }

    /**
     * Return default audio constraints for webRTC call
     *
     * @return MediaConstraints object
     */
    private MediaConstraints getAudioConstraints()
    {
        MediaConstraints audioConstraints = new MediaConstraints();
        // Echo cancellation is added as an optional, not mandatory, constraint.
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));

        return audioConstraints;
    }

    /**
     * Converts the configured ICE servers to WebRTC ones, and returns an empty list when none are
     * configured.
     */
    private List<PeerConnection.IceServer> getICEServers()
    {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        ICEServers userdefinedICEServers = Configuration.getInstance().getICEServers();
        if (userdefinedICEServers!= null)
        {
            for (com.ixroto.mobile.api.utilities.ICEServers.ICEServer iceServer: userdefinedICEServers.getIceServers())
            {
                String username = iceServer.getUsername();
                String password = iceServer.getPassword();

                // Credentials fall back to the configured defaults only when both are empty, and a
                // null default becomes an empty string. For example, an empty user and password,
                // with the default user set and the default password null, gives that user and an
                // empty password.
                if ((iceServer.getUsername().equals("")) && (iceServer.getPassword().equals("")))
                {
                    username = (Configuration.getInstance().getDefaultICEUsername()== null) ? "" : Configuration.getInstance().getDefaultICEUsername();
                    password = (Configuration.getInstance().getDefaultICEPassword()== null) ? "" : Configuration.getInstance().getDefaultICEPassword();
                }

                // Servers whose URL fails Utils.isTurnAddressValid are logged and left out, so the
                // returned list can be empty.
                if (Utils.isTurnAddressValid(iceServer.getUrl()))
                {
                    iceServers.add(new PeerConnection.IceServer(iceServer.getUrl(), username, password));
                }
                else
                {
                    LogManager.log(LogLevel.WARNING, TAG, "Ice server address is not valid " + iceServer.getUrl() + " is not added");
                }
            }
        }

        return iceServers;
    }
}
