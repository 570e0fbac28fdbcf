/*
 * Adapts a presence update from the mobile layer into an IKandyPresence view. The returned object
 * reads the wrapped PresenceInterface lazily, so each getUser call re-reads the contact name
 * instead of copying it at conversion time.
 */
package com.ixroto.kandy.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.mobile.api.services.presence.PresenceInterface;

import java.util.Date;

/**
 * Presence converter
 * 
 */
public class PresenceConverter {
	private static final String logTag = PresenceConverter.class.getSimpleName();

	public static IKandyPresence toKandyPresence(
			final PresenceInterface presenceInterface) {

		return new IKandyPresence() {

			@Override
			public KandyRecord getUser() {
				// Stays null when the contact name is null, or when normalizing or building the
				// record throws; the error is logged instead of passed on to the caller.
				KandyRecord r = null;
				String uri = presenceInterface.getContactName();
				if (uri != null) {
					try {
						uri = KandyRecord.normalize(uri);
						r = new KandyRecord(uri);
					} catch (KandyIllegalArgumentException e) {
						KandyLog.error(logTag, "getUser:  "+e.getLocalizedMessage(),e);
					}
				}
				return r;
			}

			@Override
			public Date getLastSeenDate() {
				return null;
			}
		};
	}
}
