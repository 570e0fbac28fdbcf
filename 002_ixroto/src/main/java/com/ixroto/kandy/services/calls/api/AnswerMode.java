package com.ixroto.kandy.services.calls.api;

/**
 * Ways in which a call can be answered
 *
 */
public enum AnswerMode {
	/**
	 * NONE is declared first and has ordinal 0; reordering changes ordinals.
	 */
	NONE,
	AUTO_ANSWER,
	PENDING_USER_ANSWER;
	
}
