/*
 * Routes each batch of received events to the chat, group, ack and call providers by event type,
 * then reports success to the caller's listener. One shared instance is created lazily and held in
 * a static field. The four providers are fetched from KandyManager's registry once per batch and
 * cast to concrete classes, so the registry must return those types. Otherwise the cast fails
 * before any event is handled.
 */
package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.services.impl.GroupEventHandler;
import com.ixroto.kandy.services.impl.ChatService;
import com.ixroto.kandy.services.impl.MessageAckService;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;

/**
 * Default implementation of EventDispatcher
 * 
 * 
 */
public class DefaultEventDispatcher implements EventDispatcher {

	private final static String TAG = DefaultEventDispatcher.class.getSimpleName();

	/**
	 * Set once by getInstance, which is synchronized so two threads cannot each create an
	 * instance.
	 */
	private static DefaultEventDispatcher instance = null;

	private DefaultEventDispatcher() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}

	/**
	 * Return singleton instance of EventDispatcher
	 * 
	 * @return EventDispatcher
	 */
	public synchronized static DefaultEventDispatcher getInstance() {
		if (instance == null) {
			instance = new DefaultEventDispatcher();
		}
		return instance;
	}


	@Override
	public void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
		KandyLog.debug(TAG, "handleEvent: events: " + events);

		ChatService chatService = (ChatService) KandyManager.getInstance().getProviders().getChatProvider();
		GroupEventHandler groupEventHandler = (GroupEventHandler)KandyManager.getInstance().getProviders().getGroupProvider();
		MessageAckService messageAckService = (MessageAckService) KandyManager.getInstance().getProviders().getEventsProvider();
		CallNotifier callNotifier = (CallNotifier) KandyManager.getInstance().getProviders().getCallProvider();

		// A null events list throws here. Each event is cast to the interface matching its type,
		// so a mismatched object throws ClassCastException and ends the batch without a listener
		// callback.
		for (IKandyEvent event : events) {
			switch (event.getEventType()) {
			// Marked as received and skipped; later events in the batch are still handled.
			case UNKNOWN: {
				event.markAsReceived(null);
				continue;
			}
			// Ends the batch early; a full fetch is started instead, and the listener is not
			// notified from here.
			case FETCH_PENDING_MESSAGES: {
				messageAckService.fetchAllEvents((KandyResponseListener) null);
				return;
			}
			case CHAT_MESSAGE:
			case GROUP_CHAT_MESSAGE: {
				chatService.handleReceived((ChatMessage) event);
				continue;
			}
			case CHAT_MESSAGE_DELIVERED: {
				chatService.onChatDelivered((KandyDeliveryAck) event);
				continue;
			}
			case GROUP_CHAT_GROUP_BOOT_MESSAGE: {
				groupEventHandler.onParticipantKicked((IKandyGroupParticipantKicked) event);
				continue;
			}
			case GROUP_CHAT_GROUP_DESTROYED_MESSAGE: {
				groupEventHandler.onGroupDestroyed((IKandyGroupDestroyed) event);
				continue;
			}
			case GROUP_CHAT_GROUP_INVITE_MESSAGE: {
				groupEventHandler.onParticipantJoined((IKandyGroupParticipantJoined) event);
				continue;
			}
			case GROUP_CHAT_GROUP_LEAVE_MESSAGE: {
				groupEventHandler.onParticipantLeft((IKandyGroupParticipantLeft) event);
				continue;
			}
			case GROUP_CHAT_GROUP_UPDATE_MESSAGE: {
				groupEventHandler.onGroupUpdated((IKandyGroupUpdated) event);
				continue;
			}
			// Stops the batch: events after an incoming call are not dispatched. The listener is
			// handed to handleIncomingCall, so the success callback at the end is not made.
			case INCOMING_CALL: {
				handleIncomingCall((KandyIncomingCallMessage)event, listener);
				return;
			}
			case MISSED_CALL: {
				callNotifier.onMissedCall((KandyMissedCallMessage) event);
				continue;
			}
			// The internal call and registration types land here. This break leaves only the
			// switch, so the loop goes on to the next event.
			default:
				KandyLog.error(TAG, "handleEvent: should be handled. somthing went wrong for event type: " + event.getEventType());
				break;
			}
		}

		// Reached only when no case returned early; for example, a batch of two CHAT_MESSAGE
		// events gets one onRequestSucceded call.
		if (listener != null) {
			listener.onRequestSucceded();
		}
	}


	private void handleIncomingCall(KandyIncomingCallMessage incomingCall,
			KandyResponseListener listener) {
		KandyLog.debug(TAG, "handleIncoingCall: incomingCall: " + incomingCall);

		// An incoming call is looked up only while connected; otherwise the listener, if any, gets
		// failure code 1004 and no call request is made.
		if (!Kandy.getAccess().getConnectionState().equals(KandyConnectionState.CONNECTED)) {
			KandyLog.error(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
			if (listener != null) {
				listener.onRequestFailed(1004, "Application is not connnected, push event cannot be handled");
			}
			return;
		}
		
		// The listener is passed on, so the call provider, not this class, reports the outcome of
		// the lookup.
		KandyManager.getInstance().getProviders().getCallProvider().requestCallInfo(incomingCall.getCallId(), listener);
	}

}
