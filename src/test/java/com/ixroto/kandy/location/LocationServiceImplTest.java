/*
 * Robolectric tests of the location service. Before each test the app gets fine-location
 * permission and a SIM network operator, and TelephonyInfo's cached instance is cleared. The tests
 * then ask the SDK for the country of the mobile network and for the current location. The two
 * listeners write the answer, or a "<code> <text>" failure, into volatile fields that the test
 * thread polls with StubSignalling.await. locate enables providers, makes the request, and only
 * then has the shadow LocationManager report a fix in Paris.
 */
package com.ixroto.kandy.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.location.IKandyAreaCode;
import com.ixroto.kandy.api.services.location.KandyCountryInfoResponseListener;
import com.ixroto.kandy.api.services.location.KandyCurrentLocationListener;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.telephony.TelephonyInfo;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.stub.ApiServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceImplTest {

    @Rule
    public final StubKandy stub = new StubKandy();

    /**
     * Set before each test from Robolectric's application and used for every system service here.
     */
    private Application app;

    private volatile IKandyAreaCode country;
    private volatile Location location;
    /**
     * Both listeners share this field, so a test that makes a second request after a failure must
     * reset it first.
     */
    private volatile String failure;

    /** The SIM's network: MCC 208 (France), MNC 01. */
    @Before
    public void setNetworkOperator() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("20801");
        // TelephonyInfo keeps the TelephonyManager of the first app it saw, as a process holds one
        // app; each test here is a new app.
        Field instance = TelephonyInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target; clearing it makes TelephonyInfo use this test's
        // TelephonyManager, whose operator was just set.
        instance.set(null, null);
    }

    private final KandyCountryInfoResponseListener countryListener = new KandyCountryInfoResponseListener() {
        @Override
        public void onRequestSuccess(IKandyAreaCode response) {
            country = response;
        }

        @Override
        public void onRequestFailed(int responseCode, String err) {
            failure = responseCode + " " + err;
        }
    };

    @Test
    public void getsTheCountryOfTheMobileNetworkAndTheCurrentLocation() throws Exception {
        StubKandy.login(stub.addUser("alice", "secret"), "secret");

        Kandy.getServices().getLocationService().getCountryInfo(countryListener);
        // Waits for either callback. failure is checked first, so a refused request shows its text
        // rather than a NullPointerException on country.
        StubSignalling.await(() -> country != null || failure != null);
        assertNull(failure);
        // These are the country values expected for MCC 208.
        assertEquals("33", country.getCountryCode());
        assertEquals("FR", country.getCountryNameShort());
        assertEquals("France", country.getCountryName());

        Location paris = locate(true, LocationManager.GPS_PROVIDER);
        assertNull(failure);
        // The location delivered is exactly the simulated fix, within 1e-9 degrees.
        assertEquals(48.8566, paris.getLatitude(), 1e-9);
        assertEquals(2.3522, paris.getLongitude(), 1e-9);
    }

    /**
     * Asks for the current location with the GPS on or off and the network's location on, and has
     * the device find itself in Paris by the given provider.
     */
    private Location locate(boolean gps, String by) throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The network provider stays on in every call, so with gps false it is the only enabled
        // provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The request is made before simulateLocation, so a listener is already registered when
        // the fix is reported.
        Kandy.getServices().getLocationService().getCurrentLocation(locationListener);
        Location paris = new Location(by);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        shadowOf(locationManager).simulateLocation(paris);
        // Returns null if a failure came instead of a location.
        StubSignalling.await(() -> location != null || failure != null);
        return location;
    }

    private final KandyCurrentLocationListener locationListener = new KandyCurrentLocationListener() {
        @Override
        public void onCurrentLocationReceived(Location received) {
            location = received;
        }

        @Override
        public void onRequestFailed(int responseCode, String err) {
            failure = responseCode + " " + err;
        }
    };

    @Test
    public void theLocationNeedsAProviderOnAndComesFromTheNetworkWithTheGpsOff() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Kandy.getServices().getLocationService().getCurrentLocation(locationListener);
        // With both providers off the failure is already set when getCurrentLocation returns,
        // since it is read with no wait.
        assertEquals(KandyErrorCodes.ERROR_CURRENT_LOCATION_PROVIDER_DISABLED + " no location provider is enabled", failure);

        // Reset so the wait in locate does not end at once on the old failure.
        failure = null;
        // With the GPS off the fix comes from the network provider, and the delivered location
        // keeps that provider.
        assertEquals(LocationManager.NETWORK_PROVIDER, locate(false, LocationManager.NETWORK_PROVIDER).getProvider());
    }

    @Test
    public void withoutAMobileNetworkTheServerIsAskedWithoutACountryAndItsRefusalIsPassedOn() throws Exception {
        // An empty operator leaves no network to derive a country from; no login is made here
        // either.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
        Kandy.getServices().getLocationService().getCountryInfo(countryListener);
        StubSignalling.await(() -> country != null || failure != null);
        // The server's refusal reaches the listener as "<MISSING_PARAMETER> <text>".
        assertTrue(failure, failure.startsWith(ApiServer.MISSING_PARAMETER + " "));
    }
}
