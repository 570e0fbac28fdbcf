package com.ixroto.mobile.core.WebRTC.sdp;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Repairs an SDP whose video level carries no crypto line by borrowing the one from the audio
 * level.
 */
public class SDPAdaptor {

	private String TAG = "WebRTC.SDPAdaptor";
	private String cryptoLineDefinition = "a=crypto";
	
	public SDPAdaptor(){}
	

	/**
	 * Checks and fixes for video level if cyrpto definintion is not found.
	 * If the video level has no crypto line, the crypto line of the audio
	 * level is copied into it.
	 * @param sdpStr
	 * @return the possibly modified SDP
	 */
	public String checkCyrptoForVideoLevel(String sdpStr)
	{
		String modifiedSDP = sdpStr;
		String[] levelAsString = SDPParser.parseSDPStr(modifiedSDP, SDPLevel.SDPLevels.VIDEO);
		
		// The SDP is returned unchanged when it has no video level.
		if(levelAsString == null || levelAsString.length == 0)
			return sdpStr;
		
		ArrayList<String> videoLevel = new ArrayList<String>(Arrays.asList(levelAsString));
		
		boolean isCyrptoFound = checkLevelIncludesLine(videoLevel, cryptoLineDefinition);
		
		if(!isCyrptoFound){
			LogManager.log(Constants.LogLevel.WARNING, TAG, "SDP does not contain any "+cryptoLineDefinition+" line in video level");
			
			
			String[] audioLevelAsString = SDPParser.parseSDPStr(modifiedSDP, SDPLevel.SDPLevels.AUDIO);
			ArrayList<String> audioLevel = new ArrayList<String>(Arrays.asList(audioLevelAsString));
			String cyrptoLineStr = getLineFromLevel(audioLevel, cryptoLineDefinition);

			if(cyrptoLineStr!=null)
			{
				ArrayList<String> newVideoLevel = new ArrayList<String>(videoLevel);
				// The borrowed crypto line is appended as the last line of the video level.
				newVideoLevel.add(cyrptoLineStr);
				
				String videoLevelStr = convertArrayListToString(videoLevel);
				String videoLevelStr_new = convertArrayListToString(newVideoLevel);
				// The SDP changes only if the video lines joined with "\n" appear verbatim in it;
				// otherwise it comes back unchanged. Every matching occurrence is replaced.
				modifiedSDP = modifiedSDP.replace(videoLevelStr, videoLevelStr_new);
				
				LogManager.log(Constants.LogLevel.INFO, TAG, cryptoLineDefinition+
						"  is added to video level of SDP");
				
				//Add the cyrptoLine to the videoLevel. This is for further processes.
				videoLevel.add(cyrptoLineStr);
				
			}
			else{
				LogManager.log(Constants.LogLevel.WARNING, TAG, cryptoLineDefinition+
						" can not be added to video level of SDP");
			}
		}
		
		return modifiedSDP;
	}
	
	/*
	 * Checks all sdp lines and returns true if the given line exists
	 */
	private boolean checkLevelIncludesLine(ArrayList<String> level, String lineDefinition)
	{
		boolean isLineFound = false;
		
		//Read all lines
		for(String line : level){
			// This is a prefix match, so any line starting with the definition counts.
			if(line.startsWith(lineDefinition)){
				isLineFound = true;
				break;
			}
		}
		
		return isLineFound;
	}
	
	private String getLineFromLevel(ArrayList<String> level, String lineDefinition)
	{
		String returnStr = null;
		
		for(String line : level){
			// Only the first matching line is returned; null means none matched.
			if(line.startsWith(lineDefinition)){
				returnStr = line;
				break;
			}
		}
		
		return returnStr;
	}
	
	private String convertArrayListToString(ArrayList<String> list)
	{
		StringBuilder string = new StringBuilder();
		
		for(String str : list) {
			string.append(str);
			// Every line, the last one included, is followed by "\n", matching the form searched
			// for in the SDP.
			string.append("\n");
		}
		
		return string.toString();
	}
}
