package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.media.AudioManager;

/**
 * Singleton. The audio mode and speaker state read at the first getInstance are what
 * recoverOldState restores.
 */
public class CallAudioManager {
	
	private AudioManager audioManager;
	//Save the state of the audioManager when the instance is created
	private int previouslyMode;
	private boolean speakerOnOff;
	private static final String TAG = "Utils.AudioManager";
	private static CallAudioManager instance = null;
	
	private CallAudioManager(){
		audioManager = (AudioManager)Globals.applicationContext.getSystemService(Context.AUDIO_SERVICE);
		previouslyMode = audioManager.getMode();
		speakerOnOff = audioManager.isSpeakerphoneOn(); 
	}
	
	public static CallAudioManager getInstance(){
		if (instance == null)
			instance = new CallAudioManager();
		return instance;
	}
	
	/**
	 * With a wired headset the mode is MODE_IN_CALL either way. Without one, turning the speaker
	 * on uses MODE_NORMAL instead.
	 */
	public void activateSpeaker(boolean enableSpeaker) {
		if(audioManager.isWiredHeadsetOn()){			
		  if (enableSpeaker){
		     audioManager.setMode(AudioManager.MODE_IN_CALL);
		     audioManager.setSpeakerphoneOn(true);
		   }else{
		     audioManager.setMode(AudioManager.MODE_IN_CALL);
		     audioManager.setSpeakerphoneOn(false);
		   }		   
		}else{
		  if (enableSpeaker){
		     audioManager.setMode(AudioManager.MODE_NORMAL);
		     audioManager.setSpeakerphoneOn(true);
		  }else{
		     audioManager.setMode(AudioManager.MODE_IN_CALL);
		     audioManager.setSpeakerphoneOn(false);		
		  }
		}
	}
	
	/* 
	 * Method used to reset audioManager state to the state that was saved at the
	 * time when this instance was created.
	 */
	public void recoverOldState() {
		// Restores the state from construction time, not the state before the last activateSpeaker
		// call.
		audioManager.setMode(previouslyMode);
		audioManager.setSpeakerphoneOn(speakerOnOff);
	}
	
}
