package com.ixroto.kandy.services.calls.api;

/**
 * Type of a call
 *
 */
public enum CallType {
	/**
	 * UNKNOWN is declared first and has ordinal 0; reordering changes ordinals.
	 */
	UNKNOWN,
	VOIP,
	PSTN,
	IN,
	SIP,
	GSM,
	TEST,
	SIP_TRUNK;
}
