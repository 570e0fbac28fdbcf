/*
 * Tests of phone-number provisioning. requestCode has the servers send a code to the number,
 * validate sends that code back to register a device and set the session user, and deactivate
 * removes the device again. Each helper wraps its call in an Answer and blocks on await.
 * stub.api.lastCode reads the code the stub server sent, so a test can validate without a phone.
 */
package com.ixroto.kandy.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.StubKandy.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.stub.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningServiceTest {

    private static final String PHONE = "15551234567";

    @Rule
    public final StubKandy stub = new StubKandy();

    private Answer requestCode(String phone) {
        Answer answer = new Answer();
        // Every request in these tests uses the country "US".
        Kandy.getProvisioning().requestCode(phone, "US", answer.response());
        return answer.await();
    }

    private Answer validate(String code) {
        Answer answer = new Answer();
        // validation() gives a listener that stores the validation result in answer.validation.
        Kandy.getProvisioning().validate(PHONE, code, "US", answer.validation());
        return answer.await();
    }

    @Test
    public void requestCodeHasTheServerSendACodeToThePhone() {
        assertTrue(requestCode(PHONE).succeeded);
        assertNotNull(stub.api.lastCode(PHONE));
    }

    @Test
    public void anEmptyNumberIsRefusedBeforeAnyRequest() {
        Answer answer = requestCode("");
        assertFalse(answer.succeeded);
        // The empty number gets code 511.
        assertEquals(511, answer.code);
    }

    @Test
    public void validateRegistersTheDeviceAndStartsTheSession() {
        requestCode(PHONE);
        Answer answer = validate(stub.api.lastCode(PHONE));
        assertTrue(answer.succeeded);
        // The user id is the phone number at the stub's domain, PHONE + "@" + DOMAIN.
        assertEquals(PHONE + "@" + StubKandy.DOMAIN, answer.validation.getUserId());
        assertEquals(PHONE + "@" + StubKandy.DOMAIN, Kandy.getSession().getKandyUser().getUserId());
        // The session's device id is the one validation returned.
        assertEquals(answer.validation.getDeviceId(), Kandy.getSession().getKandyUser().getDeviceId());
    }

    @Test
    public void aWrongCodeIsRefusedAndNoSessionStarts() {
        requestCode(PHONE);
        String code = stub.api.lastCode(PHONE);
        // Picks a code certain to differ from the one sent: "000000", or "000001" when "000000"
        // was the one sent.
        Answer answer = validate(code.equals("000000") ? "000001" : "000000");
        assertFalse(answer.succeeded);
        assertEquals(ApiServer.REFUSED, answer.code);
        // After the refusal the session still has no user id.
        assertNull(Kandy.getSession().getKandyUser().getUserId());
    }

    @Test
    public void deactivateRemovesTheDeviceAndEndsTheSession() {
        requestCode(PHONE);
        validate(stub.api.lastCode(PHONE));

        Answer answer = new Answer();
        Kandy.getProvisioning().deactivate(answer.response());
        assertTrue(answer.await().succeeded);
        assertNull(Kandy.getSession().getKandyUser().getUserId());

        // Without the session's user token there is nothing to deactivate.
        Answer again = new Answer();
        Kandy.getProvisioning().deactivate(again.response());
        // A second deactivate gets code 510.
        assertEquals(510, again.await().code);
    }

    @Test
    public void aWrongDomainSecretFailsTheCodeRequest() {
        // Re-initializes the SDK with the stub's API key but a different domain secret, so the
        // server refuses the signup.
        Kandy.initialize(RuntimeEnvironment.getApplication(), StubKandy.API_KEY, "wrong");
        Answer answer = requestCode(PHONE);
        assertFalse(answer.succeeded);
        assertEquals(ApiServer.REFUSED, answer.code);
        assertTrue(answer.error.startsWith("Signup failed: "));
        // The refusal comes before any code is sent to the phone.
        assertNull(stub.api.lastCode(PHONE));
    }

    @Test
    public void requestsAreSentOnlyOverWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile network, not Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(requestCode(PHONE).succeeded);
        // No code reached the server's sending, so the request was refused on the device.
        assertNull(stub.api.lastCode(PHONE));
    }
}
