package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Group message that carries the record of the member who left; the dispatcher routes it to
 * onParticipantLeft.
 */
public interface IKandyGroupParticipantLeft extends IKandyGroupMessage {
	
	/**
	 * get the participant who left the group
	 * @return KandyRecord
	 */
	KandyRecord getLeaver();
}
