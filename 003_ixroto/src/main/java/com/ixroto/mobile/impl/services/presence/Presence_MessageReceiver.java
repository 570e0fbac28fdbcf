/*
 * Handles presence notifications for this receiver's topic. It looks up the application listener
 * on the PresenceService singleton and drops the notification when none is set. A presence-watcher
 * event becomes a Presence: the contact name comes from nested sub-data, and the service derives
 * the state from activity, status and note. That Presence is handed to the listener through the
 * dispatcher's notification path. A presence-listener event whose presenceEvent is startFailed or
 * stopFailed goes through the dispatcher's callback path with the affected contact list.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.ImplementationConstants.EventType;

import java.util.ArrayList;

public class Presence_MessageReceiver extends MessageReceiver {
	
	/**
	 * Listener calls are wrapped in Runnables and handed to this dispatcher rather than invoked
	 * directly.
	 */
	private PresenceServiceThreadDispatcher threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	
	private static final String TAG = "PresenceMessageReceiver";
	/**
	 * Name, status, activity and note are all read from inside the sub-data object under this key.
	 */
	private static final String presenceWatcherSubDataMainKey = "presenceWatcherNotificationParams";
	private static final String presenceWatcherSubDataName = "name";
	private static final String presenceWatcherSubDataStatus = "status";
	private static final String presenceWatcherSubDataActivity = "activity";
	private static final String presenceWatcherSubDataNote = "note";

	public Presence_MessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(final NotificationData data) {
		
		PresenceService service = getPresenceService();
		final PresenceApplicationListener listener = service.getPresenceApplicationListener();
		if(listener == null) {
			return;
		}
		if(data.getData(EventType.KEY).equals(EventType.EVENT_TYPE_PRESENCE_WATCHER)) {
			final Presence presence = new Presence();
			presence.setContactName(data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataName));
			
			String status = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataStatus);
			String activity = data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataActivity);
			String note =  data.getSubDataString(presenceWatcherSubDataMainKey, presenceWatcherSubDataNote);
			
			// The service maps the combination of activity, status and note to a single state
			// value.
			presence.setState(service.getStateByActivityAndStatusAndNote(activity, status, note));
			
			// The runnable uses the listener read when this notification arrived, not whichever
			// listener a later notification stored.
			threadDispatcher.dispatchNotification(new Runnable() {
				@Override
				public void run() {
					listener.onPresenceStateChanged(presence);
				}
			});
		}
		else if (data.getData(EventType.KEY).equals(EventType.EVENT_TYPE_PRESENCE_LISTENER)) {
			
			@SuppressWarnings("unchecked")
			final ArrayList<String> tmpContactList = (ArrayList<String>)data.getData("presenceEventData");
			
			// Any other presenceEvent value under a listener event is ignored and no callback is
			// made.
			if (data.getDataString("presenceEvent").equals("startFailed"))
			{
				final String errorString = data.getDataString("presenceEventError");
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						// Both failure kinds carry code 4004; only the message prefix tells a
						// start failure from a stop failure.
						listener.startWatchFailed(new MobileError(4004, "Start watching failed: " + errorString), tmpContactList);
					}
				});
			}
			else if (data.getDataString("presenceEvent").equals("stopFailed"))
			{
				final String errorString = data.getDataString("presenceEventError");
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run() {
						listener.stopWatchFailed(new MobileError(4004, "Stop watching failed: " + errorString), tmpContactList);
					}
				});
			}
		}
	}
	
	public PresenceService getPresenceService() {
		return PresenceService.getInstance();
	}
}
