package com.ixroto.mobile.api.utilities;

/**
 * This class represents the current media state of the call.
 * 
 *
 */
public class MediaState {
    
	/** If enabled, true else false */
	public boolean localVideo;
	
	/** If enabled, true else false */
	public boolean remoteVideo;
	
	/** If enabled, true else false */
	public boolean mute;
	
	/** If enabled, true else false */
	public boolean remoteMute;
	
	/** 
	 * Current capture device position.
	 * Defaults to -1, which represents the capturing position is not decided yet.
	 * */
	public int captureDevicePosition = -1;
}
