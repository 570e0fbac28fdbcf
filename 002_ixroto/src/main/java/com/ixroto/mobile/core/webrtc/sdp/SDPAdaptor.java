package com.ixroto.mobile.core.webrtc.sdp;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Repairs an SDP whose video level carries no crypto line by borrowing the one from the audio
 * level, and orders the codecs of an offer.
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
	
	/**
	 * Orders the payload types of each audio and video m-line of an offer. Where the current local
	 * SDP (null before the first offer) has an m-line of the same media, its order is kept, so that
	 * a new offer during a call keeps the codecs already in use first; otherwise the codecs of
	 * Config.preferredCodecSet come first, in its order. The other payload types follow in the
	 * order they had; none is removed.
	 * @param sdpStr the offer
	 * @param localSDPStr the current local SDP, or null
	 * @return the offer with its m-lines ordered
	 */
	public String setPreferredCodecs(String sdpStr, String localSDPStr)
	{
		List<List<String>> levels = SDPParser.splitLevels(sdpStr);
		List<List<String>> localLevels = localSDPStr == null ? new ArrayList<List<String>>() : SDPParser.splitLevels(localSDPStr);
		CodecSet codecSet = Config.preferredCodecSet;

		for(int i = 1; i < levels.size(); i++){
			List<String> level = levels.get(i);
			String media = level.get(0).substring(2).split(" ")[0];
			List<String> order = new ArrayList<String>();

			for(int j = 1; j < localLevels.size() && order.isEmpty(); j++){
				String[] localMLine = localLevels.get(j).get(0).split(" ");
				if(localMLine[0].equals("m=" + media)){
					// Payload types of the current local m-line, in their order
					order.addAll(Arrays.asList(localMLine).subList(Math.min(3, localMLine.length), localMLine.length));
				}
			}

			if(order.isEmpty() && codecSet != null){
				Enum<?>[] preferred = media.equals("audio") ? codecSet.audioCodecs : media.equals("video") ? codecSet.videoCodecs : null;
				for(int k = 0; preferred != null && k < preferred.length; k++){
					// AC_OPUS stands for the codec "opus" of an rtpmap line, VC_H264 for "H264"
					String codecName = preferred[k].name().substring(3);
					for(String line : level){
						if(line.startsWith("a=rtpmap:") && line.split(" ").length > 1
								&& line.split(" ")[1].split("/")[0].equalsIgnoreCase(codecName)){
							order.add(line.substring(9).split(" ")[0]);
						}
					}
				}
			}

			String[] mLine = level.get(0).split(" ");
			if(order.isEmpty() || mLine.length < 4)
				continue;

			List<String> payloads = new ArrayList<String>(Arrays.asList(mLine).subList(3, mLine.length));
			List<String> ordered = new ArrayList<String>();
			for(String payload : order){
				if(payloads.remove(payload))
					ordered.add(payload);
			}
			ordered.addAll(payloads);

			StringBuilder newMLine = new StringBuilder(mLine[0] + " " + mLine[1] + " " + mLine[2]);
			for(String payload : ordered)
				newMLine.append(" ").append(payload);
			level.set(0, newMLine.toString());
		}

		LogManager.log(Constants.LogLevel.TRACE, TAG, "Codecs of the offer are ordered");
		return SDPParser.joinLevels(levels);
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
