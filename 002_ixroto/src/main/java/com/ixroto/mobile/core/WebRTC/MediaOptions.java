/*
 * Plain data holder with three public boolean flags and a label string, and no logic.
 */
package com.ixroto.mobile.core.WebRTC;

class MediaOptions {

	public boolean enabled;
	public boolean muted;
	public boolean active;
	
	public String label;
}
