/*
 * Checks how the event service handles a notification handed in as a JSON string rather than read
 * from the WebSocket channel. An IM notification must reach the listener set on the IM service. A
 * notification that lacks its type, its zero status code or its notificationMessage object must be
 * refused with VALIDITY_FAILURE.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixroto.mobile.api.utilities.Constants.ErrorCodes;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventServiceTest {

    @Test
    public void aNotificationHandedInReachesItsReceiver() throws Exception {
        StubSignalling.ImRecorder im = new StubSignalling.ImRecorder();
        // No rule or registration is used here; provider() installs the engine library and lists
        // its hash, so getInstance succeeds, and the recorder is set before the notification is
        // handed in.
        StubSignalling.provider().getIMService().setIMApplication(im);

        StubSignalling.provider().getEventService().receiveNotification("{\"notificationMessage\":{\"eventType\":\"IM\",\"statusCode\":0,"
                + "\"imnotificationParams\":{\"primaryContact\":\"bob@example.com\",\"msgText\":\"hello\"}}}");

        // The listener is called back later, so the main looper is run until the first message
        // arrives instead of asserting at once.
        StubSignalling.await(() -> !im.incoming.isEmpty());
        assertEquals("bob@example.com", im.incoming.get(0).getFromAddress());
        assertEquals("hello", im.incoming.get(0).getMessage());
    }

    @Test
    public void aNotificationWithoutTypeOrSuccessIsRefused() {
        // The four notifications are refused for different reasons: no eventType, statusCode 4, no
        // statusCode, and no notificationMessage at all; each must throw, not be ignored.
        for (String notification : new String[] {"{\"notificationMessage\":{\"statusCode\":0}}",
                "{\"notificationMessage\":{\"eventType\":\"IM\",\"statusCode\":4}}",
                "{\"notificationMessage\":{\"eventType\":\"IM\"}}", "{}"}) {
            try {
                StubSignalling.provider().getEventService().receiveNotification(notification);
                fail("accepted " + notification);
            } catch (MobileException e) {
                assertEquals(ErrorCodes.VALIDITY_FAILURE, e.getErrorCode());
            }
        }
    }
}
