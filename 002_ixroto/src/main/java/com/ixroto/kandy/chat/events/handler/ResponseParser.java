/*
 * Turns a server response holding a "messages" array into a list of events and hands it, oldest
 * first, to the EventResponseListener given at construction. Each event is built by EventParser,
 * non-null results are collected and sorted with TimestampComparator, and one onEvents call
 * follows; every failure path reports through notifyFailure instead and delivers no events.
 */
package com.ixroto.kandy.chat.events.handler;

import android.util.Log;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.internal.services.chats.model.ResponseCode;
import com.ixroto.kandy.internal.services.messages.parser.EventParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "messages" array of a response into events sorted by timestamp.
 */
public class ResponseParser extends BaseResponseHandler {

    private static final String LOG_TAG = ResponseParser.class.getSimpleName();

    public ResponseParser(EventResponseListener responseHandler) {
        super(responseHandler);
    }

    @Override
    public void parseResponse(JSONObject response) {
        // A null response, or one without a "messages" key, goes to the else branch and fails with
        // the empty-response code.
        if (response != null && response.has("messages")) {
            ArrayList<IKandyEvent> msgList = new ArrayList<>();
            try {
                JSONArray events = response.getJSONArray("messages");

                for (int i = 0; i < events.length(); i++) {
                    // An element that cannot be read as an object is logged and skipped, so the
                    // rest of the batch is still delivered.
                    try {
                        JSONObject msg = events.getJSONObject(i);

                        if (msg.has("messageType")) {

                            IKandyEvent parse = EventParser.parse(msg);

                            // A null result from EventParser is dropped without failing the
                            // request.
                            if (parse != null) {
                                msgList.add(parse);
                            }
                        } else {
                            // we got malformed message so we need to fail entire request
                            String errorMessage = "missing message type " + msg;
                            Log.e(LOG_TAG, "parseResponse " + errorMessage);
                            notifyFailure(ResponseCode.EMPTY_RESPONSE.getCode(), errorMessage);
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "parseResponse failed to parse message", e);
                    }

                }
            } catch (JSONException e) {
                // Reached when "messages" exists but is not an array; no partial list is
                // delivered.
                Log.d(LOG_TAG, "parseResponse failed to get message array e="+e);
                notifyFailure(ResponseCode.NO_ARRAY_IN_RESPONSE_RESPONSE.getCode(), "KandyChatPendingMsgHandler failed to get message array");
                return;
            }

            // Events reach the listener in ascending timestamp order, e.g. 30, 10, 20 become 10,
            // 20, 30; Collections.sort is stable, so equal timestamps keep their server order.
            Collections.sort(msgList, new TimestampComparator());
            ((EventResponseListener)listener).onEvents(msgList);
        } else {
            Log.d(LOG_TAG, "parseResponse result is null");
            notifyFailure(ResponseCode.EMPTY_RESPONSE.getCode(), "KandyChatPendingMsgHandler empty response");
        }
    }

    public class TimestampComparator implements Comparator<IKandyEvent> {

        @Override
        public int compare(IKandyEvent firstEvent, IKandyEvent secondEvent) {
            // Long.compare avoids the overflow that subtracting two large timestamps could cause.
            return Long.compare(firstEvent.getTimestamp(), secondEvent.getTimestamp());
        }
    }
}
