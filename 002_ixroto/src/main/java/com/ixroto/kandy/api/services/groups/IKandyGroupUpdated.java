/*
 * Group message that exposes the KandyGroupParams of a group update.
 */
package com.ixroto.kandy.api.services.groups;

public interface IKandyGroupUpdated extends IKandyGroupMessage {
	
	/**
	 * getGroupParams.
	 *
	 * @return KandyGroupParams
	 */
	KandyGroupParams getGroupParams();
}
