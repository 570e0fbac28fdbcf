/*
 * Checks the diagnostic report the settings build after a login. getJsonReport(true) is read
 * through the KandySettings type, and its "report" object is walked section by section: kandy_sdk
 * with the version, the user and the domain key; kandy_api with the host; spidr_sdk with the
 * engine's version and configuration. Each value is compared with what the StubKandy rule set up,
 * so the report is seen to reflect the live session.
 */
package com.ixroto.kandy.api;

import static org.junit.Assert.assertEquals;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.mobile.ServiceProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KandyTest {

    @Rule
    public final StubKandy stub = new StubKandy();

    @Test
    public void theReportShowsTheVersionsTheSessionAndTheBaseLayersConfiguration() throws Exception {
        StubKandy.login(stub.addUser("alice", "secret"), "secret");

        JSONObject report = ((KandySettings) Kandy.getGlobalSettings()).getJsonReport(true).getJSONObject("report");
        assertEquals(Kandy.getVersion(), report.getJSONObject("kandy_sdk").getString("version"));
        // The version is pinned as a literal, so this assertion fails whenever the SDK's version
        // changes and must be updated with it.
        assertEquals("1.4.107", Kandy.getVersion());
        JSONObject user = report.getJSONObject("kandy_sdk").getJSONObject("user_info");
        assertEquals("alice@" + StubKandy.DOMAIN, user.getString("user_id"));
        // The report masks the password as eight asterisks instead of showing "secret".
        assertEquals("********", user.getString("password"));
        assertEquals(StubKandy.API_KEY, report.getJSONObject("kandy_sdk").getJSONObject("domain_data").getString("api_key"));
        assertEquals(stub.api.getUrl(), report.getJSONObject("kandy_api").getString("api_host"));
        JSONObject spidr = report.getJSONObject("spidr_sdk");
        assertEquals(ServiceProvider.getInstance(RuntimeEnvironment.getApplication()).getVersion(), spidr.getString("version"));
        // The port the login configured is the stub signalling server's HTTP port.
        assertEquals(stub.server.httpPort(), spidr.getJSONObject("configuration").getInt("rest_server_port"));
        assertEquals("alice@" + StubKandy.DOMAIN, spidr.getJSONObject("configuration").getString("user_name"));
    }
}
