/*
 * A JUnit rule that the tests below declare with @Rule, so before runs ahead of each test and
 * after follows it. before builds the stack in a fixed order: the base rule's setup, the API
 * server wired to the signalling server `server`, then started and given the domain, then a
 * connected Wi-Fi network, then startApp. Tests then call addUser, login and logout; the static
 * helpers hand an Answer's listener to the SDK and block in Answer.await until a callback marks it
 * done. after logs out only a user still connected, then tears down the base rule and the API
 * server.
 */
package com.ixroto.kandy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.UserInfo;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.stub.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared setup of the upper layer's tests, as a rule around each test: the stub API server and the
 * stub signalling server it points logins at, both on 127.0.0.1; the app's part before it starts
 * the SDK (the engine library, a Wi-Fi network, which the SDK's HTTP requests need); and
 * Kandy.initialize with the domain's key and secret, the host URL pointed at the API server.
 * Users added here are known to both servers. After the test a logged-in user is logged out.
 */
public class StubKandy extends StubSignalling {

    /**
     * These three values are registered with the API server in before and passed to
     * Kandy.initialize in startApp, so the SDK's credentials always match a domain the server
     * knows; tests build user ids as name@DOMAIN.
     */
    public static final String DOMAIN = "example.com";
    public static final String API_KEY = "domain-key";
    public static final String API_SECRET = "domain-secret";

    /**
     * One API server per rule instance: started in before, stopped in after, so each test gets a
     * server with no users left from an earlier one.
     */
    public final ApiServer api = new ApiServer();

    public StubKandy() {
        super(30);
    }

    @Override
    protected void before() throws Exception {
        super.before();
        // The API server is told of the signalling server before it starts, since its login
        // answers point clients at that server.
        api.setSignallingServer(server);
        api.start();
        // The domain must exist before addUser, which files users under DOMAIN.
        api.addDomain(DOMAIN, API_KEY, API_SECRET);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments give a Wi-Fi network (TYPE_WIFI, subtype 0) that is available and
        // CONNECTED in both the detailed and the plain state; it is set before startApp, so it is
        // in place by the time the SDK makes its requests.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startApp(api.getUrl());
    }

    /**
     * The app's start in this class loader's SDK: its part for the engine's library, no user (the
     * SDK keeps its session in statics, so each test starts as a new app would), Kandy.initialize
     * with the domain's key and secret, and the host URL of the API server.
     */
    public static void startApp(String apiUrl) {
        provider();
        KandyManager.getInstance().getConnectionManager().setUserInfo(new UserInfo());
        Kandy.initialize(RuntimeEnvironment.getApplication(), API_KEY, API_SECRET);
        // Set after initialize, so every later request, login included, goes to the stub;
        // KandyTest checks that the report's api_host equals this URL.
        Kandy.getGlobalSettings().setKandyHostURL(apiUrl);
    }

    @Override
    protected void after() {
        // A test that already logged out, or whose login failed, leaves the state DISCONNECTED and
        // is not logged out again; logout blocks until answered, so it finishes before either
        // server stops.
        if (Kandy.getAccess().getConnectionState() == KandyConnectionState.CONNECTED) {
            logout();
        }
        super.after();
        api.stop();
    }

    /** A user of the domain, with a password, known to both servers. */
    public KandyRecord addUser(String name, String password) throws Exception {
        // The record pairs the bare name with DOMAIN; the SDK then reports the user as
        // name@DOMAIN, as AccessServiceTest checks.
        api.addUser(DOMAIN, name, password);
        return new KandyRecord(name, DOMAIN);
    }

    /** Logs the user in to this class loader's SDK, as an app does, and waits for the answer. */
    public static Answer login(KandyRecord user, String password) {
        Answer answer = new Answer();
        // login returns at once; the answer comes to the listener later, and await blocks until it
        // has.
        Kandy.getAccess().login(user, password, answer.login());
        return answer.await();
    }

    /** Logs the user of this class loader's SDK out and waits for the answer. */
    public static Answer logout() {
        Answer answer = new Answer();
        Kandy.getAccess().logout(answer.logout());
        return answer.await();
    }

    /** The answer to a request, through whichever kind of listener the request takes. */
    public static class Answer {
        /**
         * Each callback writes code, error or validation first and sets the volatile done last, so
         * a thread that sees done true also sees the values written before it.
         */
        public volatile boolean done;
        public volatile boolean succeeded;
        public volatile int code;
        public volatile String error;
        public volatile IKandyValidationResponse validation;

        protected void succeed() {
            succeeded = true;
            done = true;
        }

        /**
         * A failure leaves succeeded false; on success code stays 0 and error stays null.
         */
        protected void fail(int responseCode, String err) {
            code = responseCode;
            error = err;
            done = true;
        }

        public KandyLoginResponseListener login() {
            return new KandyLoginResponseListener() {
                @Override
                public void onLoginSucceeded() {
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        public KandyLogoutResponseListener logout() {
            return new KandyLogoutResponseListener() {
                @Override
                public void onLogoutSucceeded() {
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        /**
         * For requests that take the generic listener, such as switching the camera in
         * CallServiceTest.
         */
        public KandyResponseListener response() {
            return new KandyResponseListener() {
                @Override
                public void onRequestSucceded() {
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        public KandyValidationResponseListener validation() {
            return new KandyValidationResponseListener() {
                @Override
                public void onRequestSuccess(IKandyValidationResponse response) {
                    // The response is stored before succeed sets done, so a caller that sees done
                    // can read it.
                    validation = response;
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        /** Waits, running the main looper, until the answer has come. */
        public Answer await() {
            // done is never reset, so an Answer serves one request; each helper above makes a new
            // one, and returning this lets callers write login(...).succeeded.
            StubSignalling.await(() -> done);
            return this;
        }
    }
}
