package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Singleton that owns the one PeerConnectionFactory and at most one video capturer and source,
 * shared by every call it creates.
 */
public class WebRTCCallManager {
	
	private static final String TAG = "WebRTCCallManager";
	
    private volatile PeerConnectionFactory peerConnectionFactory = null;
    private VideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;
    private static WebRTCCallManager instance = null;
    
    /*
     * It is used to track which camera device is currently used in video source.
     */
    private int currentCaptureDevicePosition = Config.defaultCameraMode;
    
    /*
     *  Holds the current orientation of camera.
     */
    private int currentCameraRotation = -100;
    
    
    /*
     *  Constructor 
     */
    private WebRTCCallManager() {	
	}
    
    /*
     * Returns the current instance of WebRTCCallManager
     */
	public static synchronized WebRTCCallManager getInstance() {

		if (instance == null) {
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"initializing WebRTCCallManager");
			// initialize() runs inside this synchronized method, so the first caller blocks until
			// the factory exists and the orientation listener is enabled.
			instance = new WebRTCCallManager();
			instance.initialize();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"initialized WebRTCCallManager");
		}
		return instance;
	}

    
    /*
     * Replaces the current instance.
     */
	public static void setInstance(WebRTCCallManager manager) {
		// The given manager is stored as is; initialize() is not run for it.
		instance = manager;
	}

    
	/*
     * Resets the instance 
     */
	public static void reset() {
		// Only drops the reference; the next getInstance() builds a new manager and a new factory.
		instance = null;
	}
    
    
    /*
     * Initializes specific details
     */
    private void initialize()
    {
    	initPeerconnectionFactory();
    	
    	initRotateOrientations(); 	
    }
    
    
    /*
     * Initializes new PeerConnectionFactory instance
     */
	private void initPeerconnectionFactory() {
		
		if(peerConnectionFactory == null)
		{
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Initializing PeerConnectionFactory");			
			
			// The Android globals must be set up before the factory below is constructed.
			Utils.abortUnless(PeerConnectionFactory.initializeAndroidGlobals(
					Globals.applicationContext, true,
					true,
					true,
					null), "Failed to initializeAndroidGlobals",TAG);
			
			/*
			 * PeerConnectionFactory is created on the worker thread.
			 */
			if (ThreadManager.getInstance().isCurrentWorkerThread()) {

				peerConnectionFactory = new PeerConnectionFactory();

			} else {

				// The calling thread spins in the loop below until the worker has assigned the
				// field.
				ThreadManager.getInstance().dispatch(new Runnable() {

					@Override
					public void run() {
						peerConnectionFactory = new PeerConnectionFactory();
					}
				});

				// Busy-wait until PeerConnectionFactory is assigned.
				while (peerConnectionFactory == null) {
				}
			}		
		}
	}
    
    
    /*
	 * Registers a listener for orientation changes and enables it.
	 */		
    private void initRotateOrientations(){
    	
    	LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Initializing rotate orientations");
    	
		// Angles arrive as 0 to 359, or -1 (ORIENTATION_UNKNOWN) when the device lies flat.
		OrientationEventListener orientationEventListener = new OrientationEventListener(Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
			
			/*
			 * Receives angle values from -1 to 359.
			 */
			@Override
			public void onOrientationChanged(int orientation) {			
				if(Config.orientationMode!=OrientationMode.CAMERA_ORIENTATION_USES_NONE){
					correctCameraOrientation(orientation);
				}			
			}
		};
		orientationEventListener.enable();
    }
    
     
    /*
     * Calculates the required correction for camera orientation according to its
     * current orientation and broadcasts the resulting degree.
     * 
     * @param currentOrientationAngle
     */
	private void correctCameraOrientation(int currentOrientationAngle) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Correcting camera orientation to angle "
						+ currentOrientationAngle);
		// There is no need to do anything in this case.
		if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE) {
			return;
		}

		// Convert to multiply of 90 over 45
		int rotationDegree = (int) Math.round((currentOrientationAngle - 1) / 90d) * 90;
		// Convert to mirrored
		rotationDegree = 360 - rotationDegree;

		/*
		 * Should be in range of 0-270 With the algorithms implemented above it
		 * is possible to return 360 That should be fixed to 0 degree
		 */
		rotationDegree = rotationDegree % 360;
		// Broadcasts only on a change. The initial -100 can never result from the steps above, so
		// the first call always broadcasts.
		if (currentCameraRotation != rotationDegree) {
			currentCameraRotation = rotationDegree;
			rotateCameraOrientationToDegree(rotationDegree);
		}
	}
	
	/*
	 * Broadcasts an Intent with the degree as extra data
	 * @param degree
	 */
    private static void rotateCameraOrientationToDegree(int degree){
    	
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Broadcasting camera rotate orientation for degree " + degree);

    	Intent intentOrientationChanged = new Intent();
		// A receiver must register for this exact action and read the degree as an int under
		// "DEGREE".
		intentOrientationChanged.setAction("org.webrtc.ROTATE_RECEIVER");
		intentOrientationChanged.putExtra("DEGREE", degree);
		Globals.applicationContext.sendBroadcast(intentOrientationChanged);
    }
    
    
    public WebRTCCall createWebRTCCall() {

		LogManager.log(Constants.LogLevel.INFO, TAG,
				"Initiating a WebRTC call object");
		// The observer has to exist before the connection is created, so the call is linked to it
		// only afterwards.
		PCObserver pcObserver = new PCObserver();
		PeerConnection peerConnection = peerConnectionFactory
				.createPeerConnection(getICEServers(),
						Utils.createConnectionConstraints(false), pcObserver);
		WebRTCCall webRTCCall = new WebRTCCall(peerConnection);
		pcObserver.setWebRTCCall(webRTCCall);
		return webRTCCall;
	}

    
    /*
     * Creates an audio media stream 
     * 
     * @param audioEnabled : true creates an enabled audio track; and
     * disabled otherwise.
     * @return mediaStream with a audio media track
     */
    protected MediaStream createMediaStream(boolean audioEnabled) {
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Creating Media stream for audio " + audioEnabled);
    	// Every stream and track gets these same fixed labels.
    	MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
    	
        AudioTrack audioTrack =
            peerConnectionFactory.createAudioTrack(
                "ARDAMSa0",
                peerConnectionFactory.createAudioSource(new MediaConstraints()));
        // The track is always added; audioEnabled only sets whether it starts enabled.
        audioTrack.setEnabled(audioEnabled);
        mediaStream.addTrack(audioTrack);
    		
        return mediaStream;
    }
    
    
    /*
     * creates a video track for the given camera.
     * 
     * @param cameraPosition the camera handler that is used in video source
     * @return the video track, or null if it could not be created
     */
    protected  VideoTrack createVideoTrack(int cameraPosition){

    	// Stays null when anything below throws, including an invalid camera position or a missing
    	// camera. The error is logged, not rethrown.
    	VideoTrack videoTrack = null;
    	
    	try{
    		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Adding Video to stream");
    		VideoSource videoSource = getVideoSource(cameraPosition);
    		videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
		
    		/*
    		 * Correct the camera orientation by an orientation change request
    		 */
    		correctCameraOrientation(OrientationEventListener.ORIENTATION_UNKNOWN);
	
    	} catch(Exception exception) {
			LogManager.log(Constants.LogLevel.ERROR, TAG,
					"Exception while Adding Video to stream! "
							+ exception.toString());
    	}
    	
    	return videoTrack;
	}

    
    /*
     * Dispose the current videoSource and videoCapturer.
     */
	public void stopVideoSources() {
		
		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Disposing videoSource and videoCapturer");
		if (null != videoCapturer) {
			videoCapturer.dispose();
			// Fields are nulled so that repeated calls do nothing.
			videoCapturer = null;

			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoCapturer disposed");

		}

		if (null != videoSource) {
			videoSource.stop();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoSource is stopped");

			videoSource.dispose();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"videoSource is disposed");

			videoSource = null;
		}
	}

    
    
    /*
     * Creates a video capturer for the given camera position
     * (0 is the rear camera, otherwise front).
     * 
     * @return videoCapturer for the given cameraPosition
     * @throws MobileException
     */
	private VideoCapturer getVideoCapturer(int cameraPosition)
			throws MobileException {
		int[] cameraOrientation;

		// 0 means the back camera and any other value the front one. getVideoSource only lets 0 or
		// 1 through.
		String cameraFacing = cameraPosition == 0 ? "back"
				: "front";

		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Trying to get " + cameraFacing + " video capturing device");

		// Each mount angle is tried in this order, and the first device name that
		// VideoCapturer.create accepts is used.
		cameraOrientation = new int[] { 0, 90, 180, 270 };

		// Cleared first, so the field is null if no name matches.
		videoCapturer = null;
		for (int orientation : cameraOrientation) {
			final String name = "Camera " + cameraPosition + ", Facing "
					+ cameraFacing + ", Orientation " + orientation;
			videoCapturer = VideoCapturer.create(name);
			if (videoCapturer != null) {

				LogManager.log(Constants.LogLevel.INFO, TAG, "Using camera: "
						+ name);
				// The position is recorded only when a capturer was found, which is what lets
				// getVideoSource reuse the source.
				currentCaptureDevicePosition = cameraPosition;
				return videoCapturer;
			}

		}

		String errorStr = cameraFacing + " video capturer devices is not available";
		LogManager.log(Constants.LogLevel.ERROR, TAG, errorStr);
		// Thrown when none of the four names matches.
		throw new MobileException(13
				, errorStr);
	}
    
    
	/*
	 * Returns a video source for the given camera position
	 * @param cameraPosition
	 * @return a videoSource
	 * @throws MobileException 
	 */
	private VideoSource getVideoSource(int cameraPosition)
			throws MobileException {

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");

		/*
		 * Check the input param and throw exception if it is not valid
		 */
		if (cameraPosition != 0
				&& cameraPosition != 1) {

			// Thrown before anything is stopped, so an existing source stays in use.
			throw new MobileException(6,
					"Invalid camera parameter.");
		}

		/*
		 * Reuse the current videoSource if it belongs to the same camera
		 */
		if ((currentCaptureDevicePosition == cameraPosition)
				&& videoSource != null) {

			LogManager.log(Constants.LogLevel.WARNING, TAG,
					"Video Source is in use");

		} else { // Otherwise stop the current one and create a new videoSource.

			// The old capturer and source are released first, because getVideoCapturer overwrites
			// the capturer field.
			stopVideoSources();

			// If no capturer is found, the old source is already gone and videoSource stays null.
			videoSource = peerConnectionFactory.createVideoSource(
					getVideoCapturer(cameraPosition), getVideoConstraints());

			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Video source is ready to use");

		}

		return videoSource;
	}
    
    /*
     * Returns video constrains regarding to config values for resolution, fps
     */
    private MediaConstraints getVideoConstraints()   {
        MediaConstraints videoConstraints = new MediaConstraints();
        
        // With no configured resolution the constraints are empty. The fps value is applied only
        // as a minimum frame rate.
        if(null != Config.videoResoultion)
        {
        	videoConstraints.mandatory.add(
        			new MediaConstraints.KeyValuePair("maxWidth", 
        					Config.videoResoultion.getMaxWidth()+""));
        	
        	videoConstraints.mandatory.add(
        			new MediaConstraints.KeyValuePair("maxHeight", 
        					Config.videoResoultion.getMaxHeight()+""));
        	
        	videoConstraints.mandatory.add(
        			new MediaConstraints.KeyValuePair("minWidth", 
        					Config.videoResoultion.getMinWidth()+""));
        	
        	videoConstraints.mandatory.add(
        			new MediaConstraints.KeyValuePair("minHeight", 
        					Config.videoResoultion.getMinHeight()+""));
        	
        	videoConstraints.mandatory.add(
        			new MediaConstraints.KeyValuePair("minFrameRate", 
        					Config.videoResoultion.getFps()+""));
        }
        
        return videoConstraints;
    }
    
   
    /*
     * Converts ICEServers into a client usable format and returns a List of IceServer objects.
     * 
     * @return servers List of converted IceServer objects.
     */
    private List<PeerConnection.IceServer> getICEServers()    {

        List<PeerConnection.IceServer> servers = new ArrayList<PeerConnection.IceServer>();
        
        ICEServers iceServerInfo = Configuration.getInstance().getICEServers();
        
        // With no configured ICE servers, an empty list is returned.
        if(iceServerInfo != null)
        {
	        for(ICEServers.ICEServer iceInfo : iceServerInfo.getIceServers()){
	        	String userName = iceInfo.getUsername();
	        	String password = iceInfo.getPassword();
	        	
	        	// The default credentials replace the entry's own only when both username and
	        	// password are empty. If just one is empty, both are kept as they are.
	        	if(iceInfo.getUsername().equals("")
	        			&& iceInfo.getPassword().equals("") ){
	        		
	        		userName = Configuration.getInstance().getDefaultICEUsername();
	        	
	        		password = Configuration.getInstance().getDefaultICEPassword();
	        	}
	            servers.add( new PeerConnection.IceServer(iceInfo.getUrl(), userName, password ));
	            
			}
        }
        
        return servers;   
    
    }
        
    
    
}
