/*
 * Owns the process-wide PeerConnectionFactory and the single local video capture pipeline used by
 * WebRTC calls. createWebRTCCall builds the factory on demand, creates a peer connection with ICE
 * servers from Configuration and links it both ways with an observer. Video tracks go through
 * getVideoSource, which reuses a running camera source or stops the old capturer, creates a new
 * one and starts capture. For cameras it also enables the orientation listener that feeds rotation
 * to Utils. releaseSources stops capture and disposes the factory, and a later call recreates it.
 */
package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomVideoTrackSourceObserver;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MobileSDKLogger;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRTCCallManager {
	private static final String TAG = "WebRTCCallManager";

    private PeerConnectionFactory peerConnectionFactory = null;

    /**
     * The one active capturer, camera or screen; set by getVideoCapturer and nulled by
     * stopVideoSources.
     */
    protected VideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;
    private OrientationEventListener orientationEventListener = null;

    private static WebRTCCallManager instance = null;
    
    /**
     * Camera side of the running source, 0 back and 1 front as getVideoCapturer reads it; changed
     * only when a camera capturer is created.
     */
    private int currentCaptureDevicePosition = Config.defaultCameraMode;

    private WebRTCCallManager() {
    }

	/**
	 * The first call builds the instance and runs initialize, which creates the orientation
	 * listener that stopVideoSources and getVideoSource use; an instance passed to setInstance
	 * skips that step.
	 */
	public static synchronized WebRTCCallManager getInstance() {
		if (null == instance) {
        	LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing WebRTCCallManager");
        	instance = new WebRTCCallManager();
        	instance.initialize();
        	LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized WebRTCCallManager");
		}

		return instance;
	}

	public static void setInstance(WebRTCCallManager instance) {
		WebRTCCallManager.instance = instance;
	}

	/**
	 * Stops capture, then disposes and clears the factory, so the next createWebRTCCall builds a
	 * new one.
	 */
	public void releaseSources(){
		stopVideoSources();
		
		if (null != peerConnectionFactory) {
			peerConnectionFactory.dispose();
			peerConnectionFactory = null;
		}
	}

	/**
	 * Drops only the reference; the capturer and factory stay as they are unless releaseSources
	 * ran first.
	 */
	public static void reset() {
		instance = null;
	}

	private void initialize(){
		initRotateOrientations();		
		new MobileSDKLogger();
	}

	/**
	 * Runs only while no factory exists. Off the worker thread, construction is dispatched to that
	 * thread, and this method waits until it has finished.
	 */
	private void initPeerConnectionFactory(){
		if(peerConnectionFactory == null){
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");
			
			// Initialize the PeerConnectionFactory globals.
			final PeerConnectionFactory.InitializationOptions.Builder builder =
					PeerConnectionFactory.InitializationOptions.builder(Globals.applicationContext);
			builder.setEnableVideoHwAcceleration(true);
			final PeerConnectionFactory.InitializationOptions initializationOptions = builder.createInitializationOptions();
			// Global initialization runs on every factory build, including each rebuild after
			// releaseSources, with hardware video acceleration enabled.
			PeerConnectionFactory.initialize(initializationOptions);
			
			if (ThreadManager.getInstance().isCurrentWorkerThread()) {
                peerConnectionFactory = new PeerConnectionFactory();
            } else {
                final CountDownLatch factoryLatch = new CountDownLatch(1);
                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            peerConnectionFactory = new PeerConnectionFactory();
                        } finally {
                            // countDown in finally releases the waiting caller even if the
                            // constructor throws, in which case the factory stays null.
                            factoryLatch.countDown();
                        }
                    }
                });
                try {
                    factoryLatch.await();
                } catch (InterruptedException e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Interrupted while creating PeerConnectionFactory");
                    // Restores the interrupt flag; the wait ended early, so the factory may still
                    // be null when this returns.
                    Thread.currentThread().interrupt();
                }
            }
		}
	}
		
	private void initRotateOrientations() {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing rotate orientations");
        orientationEventListener = new OrientationEventListener(Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                Utils.setCameraOrientation(orientation);
            }
        };
    }

	/**
	 * The factory must exist before a peer connection can be made, hence initPeerConnectionFactory
	 * runs first.
	 */
	public WebRTCCall createWebRTCCall(WebRTCCallInterface webRTCCallInterface){
		LogManager.log(Constants.LogLevel.INFO, TAG, "Initiating a WebRTC call object");
		
		initPeerConnectionFactory();
		
		PeerConnectionObserver peerConnectionObserver = null;
		// Trickle ICE uses TrickleIceObserver, a PeerConnectionObserver subtype; every other
		// option uses the base observer.
		if(Config.iceOption == ICEOptions.ICE_TRICKLE)
			peerConnectionObserver = new TrickleIceObserver();
		else 
			peerConnectionObserver = new PeerConnectionObserver();
		
		WebRTCCall webRTCCall = new WebRTCCall(createPeerConnection(peerConnectionObserver), webRTCCallInterface);
				
		// The observer is created before the call because the peer connection needs it, so the
		// link back to the call is set afterwards, and the two then reference each other.
		peerConnectionObserver.setCall(webRTCCall);
		webRTCCall.observer = peerConnectionObserver;
		
		return webRTCCall;
	}

	
	PeerConnection createPeerConnection(PeerConnectionObserver peerConnectionObserver){
		PeerConnection.RTCConfiguration rtcConfig = new 
				PeerConnection.RTCConfiguration(getICEServers());
		// TCP candidates are only useful when connecting to a server that supports
		// ICE-TCP.
		rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
		// Balanced bundling, negotiated RTCP multiplexing and the ALL transport type, so host,
		// reflexive and relay candidates are all gathered.
		rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
		rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
		rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
		
		return peerConnectionFactory.createPeerConnection(rtcConfig, Utils.createPeerConnectionConstraints(), 
				peerConnectionObserver);
	}
	
	/**
	 * Passes one EGL context as both arguments; requires the factory to exist.
	 */
	void enableHardwareDecode(EglBase.Context context){
		peerConnectionFactory.setVideoHwAccelerationOptions(context, context);
	}
	
	/**
	 * Like the other factory users here, this needs the factory built by createWebRTCCall; after
	 * releaseSources it is null until the next call is created.
	 */
	MediaStream createMediaStream(){
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating Media stream");
		return peerConnectionFactory.createLocalMediaStream("SPDRASTRM");
	}

	AudioTrack createAudioTrack() throws MobileException {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating and adding audio to stream");
		return peerConnectionFactory.createAudioTrack("SPDRSTRMa0",
				peerConnectionFactory.createAudioSource(getAudioConstraints()));
	}

	VideoTrack createVideoTrack(int position, Camera.Size size, CustomVideoTrackSourceObserver videoTrackSourceObserver) throws MobileException {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding Video to stream");
		return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(position, size, videoTrackSourceObserver));		
	}

	VideoTrack createVideoTrack(Intent intent) throws MobileException {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding ImageVideo to stream");
		return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(intent));
	}	
	
	void stopVideoSources() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");
        // stopCapture can block; an interrupt is logged and cleanup goes on to the source.
        if (videoCapturer != null) {
            try {
				videoCapturer.stopCapture();
			} catch (InterruptedException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "stopVideoSources method error. " + 
												  "Error description : " + e.getLocalizedMessage());
				e.printStackTrace();
			}
        }
        if (videoSource != null) {
        	LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is stopped");

            videoSource.dispose();
        	LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is disposed");
            videoSource = null;
        }
        
        // Cleared even when no source existed, and the orientation listener is disabled so
        // rotation stops updating Utils.
        videoCapturer = null;
        orientationEventListener.disable();
    }
	
	/**
	 * Position 0 picks a back camera and 1 a front one; the first matching device that yields a
	 * capturer is stored with its position and returned, while any other position matches nothing,
	 * so position 2 keeps the label "front" and throws MobileException.
	 */
	VideoCapturer getVideoCapturer(int cameraPosition) throws MobileException {

		String captureDeviceFacing = "front";
		if(cameraPosition == 0)
			captureDeviceFacing = "back";

		CameraEnumerator enumerator = new Camera1Enumerator(false);		

		final String[] deviceNames = enumerator.getDeviceNames();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Trying to get " + captureDeviceFacing + " video capturing device");

		// Cleared first so a failed lookup leaves no earlier capturer referenced.
		videoCapturer = null;
		for (String deviceName : deviceNames) {
			if ((cameraPosition == 1 && enumerator.isFrontFacing(deviceName))
					|| (cameraPosition == 0 && enumerator.isBackFacing(deviceName))) {
				Logging.d(TAG, "Creating " + captureDeviceFacing + " facing camera capturer.");

				CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

				if (videoCapturer != null) {
					this.currentCaptureDevicePosition = cameraPosition;
					this.videoCapturer = videoCapturer;

					return videoCapturer;
				} else {
					continue;
				}
			}
		}

        String errorS = captureDeviceFacing + " video capturer devices is not available";
        LogManager.log(Constants.LogLevel.ERROR, TAG, errorS);
		throw new MobileException(4013, errorS);
	}
		
	/**
	 * Screen capture through MediaProjection from the given intent; the onStop callback only logs
	 * when capture ends.
	 */
	private VideoCapturer getVideoCapturer(Intent intent) throws MobileException {		
		videoCapturer = new ScreenCapturerAndroid(intent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "User revoked permission to capture the screen.");
            }
        });
							    		    		    									
		return videoCapturer;
	}

	private VideoSource getVideoSource(int cameraPosition, Camera.Size videoSize, CustomVideoTrackSourceObserver videoTrackSourceObserver) 
															throws MobileException{		
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");
		
		// Reuse needs all three conditions: the same camera position, a live source and a camera
		// capturer, so a screen source is never reused here; switching from 1 to 0 stops the front
		// capturer and opens a back one.
		if ((currentCaptureDevicePosition == cameraPosition) && (videoSource != null)
				&& (videoCapturer instanceof CameraVideoCapturer)) {
			LogManager.log(Constants.LogLevel.WARNING, TAG, "Video Source is in use");
			return videoSource;
		}

		stopVideoSources();
		// getVideoCapturer runs as the argument after stopVideoSources cleared the field, so
		// videoCapturer now names the new device.
		videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(cameraPosition),videoTrackSourceObserver); 
	
		// Capture starts at the requested size, or 640x480 when none is given, at 30 frames per
		// second in both cases.
		if (videoCapturer != null && videoSize != null) {
			videoCapturer.startCapture(videoSize.width, videoSize.height, 30);
		} else if (videoCapturer != null) {
			videoCapturer.startCapture(640, 480, 30);
		}

		// The listener runs only while a camera source is live; stopVideoSources disables it
		// again.
		orientationEventListener.enable();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video source is ready to use");		
		return videoSource;
	}

	private VideoSource getVideoSource(Intent intent) throws  MobileException{

		stopVideoSources();

		videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(intent));

		// Screen capture uses Config.videoResolution, else 360x640, at 15 frames per second; the
		// orientation listener stays disabled on this path.
		if (videoCapturer != null && Config.videoResolution != null) {
			videoCapturer.startCapture(Config.videoResolution.width, Config.videoResolution.height, 15);
		} else if (videoCapturer != null) {
			videoCapturer.startCapture(360, 640, 15);
		}

        LogManager.log(Constants.LogLevel.TRACE, TAG, "ImageSource is ready to use");
		return videoSource;
	}

	private MediaConstraints getAudioConstraints() {
		MediaConstraints constraints = new MediaConstraints();
		//googEchoCancellation is a boolean. Must be either true or false.
		constraints.optional.add(
				new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));

		return constraints;
	}


	private List<PeerConnection.IceServer> getICEServers(){

		List<PeerConnection.IceServer> iceServers = new ArrayList<>();
		
		String userName;
		String password;

		ICEServers STUNTURNServers = Configuration.getInstance().getICEServers();

		// A missing server list yields an empty list.
		if(STUNTURNServers != null) {

			for (ICEServers.ICEServer iceServer : STUNTURNServers.getIceServers()) {

				userName = iceServer.getUsername();
				password = iceServer.getPassword();

				// When both username and password are empty, the configured defaults are used,
				// with null defaults becoming empty strings.
				if(iceServer.getUsername().equals("") && iceServer.getPassword().equals("")){
					userName = Configuration.getInstance().getDefaultICEUsername() == null ? "" : Configuration.getInstance().getDefaultICEUsername();
					password = Configuration.getInstance().getDefaultICEPassword() == null ? "" : Configuration.getInstance().getDefaultICEPassword();
				}

				// Servers whose address Utils.isTurnAddressValid rejects are logged and left out,
				// so the result may hold fewer servers than the configuration.
				if(Utils.isTurnAddressValid(iceServer.getUrl())) {
					iceServers.add(new PeerConnection.IceServer(iceServer.getUrl(), userName, password));
				}
				else {
					LogManager.log(Constants.LogLevel.WARNING, TAG, "Ice server address is not valid " + iceServer.getUrl() + " is not added");
				}
			}
		}

		return iceServers;
	}
}
