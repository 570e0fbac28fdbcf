/*
 * Splits advertised feature strings into call and register lists; setSupportedFeatures rebuilds
 * both on each call, and the getters return those same lists.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines the supported feature types of the client.
 */
public class SupportedFeatures {
	private List<String> callFeatures = new ArrayList<>();
	private List<String> registerFeatures = new ArrayList<>();

	/**
	 * Sets the supported features.
	 * 
	 * @param supportedFeatures
	 *            {@link String}[]
	 */
	public void setSupportedFeatures (final String[] supportedFeatures) {
		// Both lists are emptied first, so a null or empty array leaves no features from an
		// earlier call.
		callFeatures.clear();
		registerFeatures.clear();
		
		if (null == supportedFeatures) {
			return;
		}
		
		for (String supportedFeature : supportedFeatures) {
			if (null == supportedFeature) {
				continue;
			}
			// Matching is by substring, and every entry that contains the name adds it again, so
			// repeated entries give duplicates.
			if (supportedFeature.contains(Constants.SupportedCallFeatures.EARLY_MEDIA.toString())) {
				callFeatures.add(Constants.SupportedCallFeatures.EARLY_MEDIA.toString());
			}
			if (supportedFeature.contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {
				registerFeatures.add(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString());
			}
		}
	}

	/**
	 * @return the callFeatures
	 */
	public List<String> getCallFeatures () {
		// The list handed out is live, so the next setSupportedFeatures call clears and refills
		// it.
		return callFeatures;
	}

	/**
	 * @return the registerFeatures
	 */
	public List<String> getRegisterFeatures () {
		return registerFeatures;
	}

}
