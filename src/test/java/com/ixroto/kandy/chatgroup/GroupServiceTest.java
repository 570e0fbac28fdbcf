/*
 * Tests the group service from alice's side, in the test's own SDK, while bob, in an isolated SDK,
 * only pulls and lists what his listeners were told. Every request goes through request or group:
 * they pass a new Result to a lambda that starts the request, wait, assert success and return the
 * Result or the KandyGroup it received. The long test compares bob's whole event list with alice's
 * changes in order, so adding or removing a step there means changing the expected list too. carol
 * is added to the stub but never logs in.
 */
package com.ixroto.kandy.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.chatgroup.KandyChatUser.Result;
import com.ixroto.stub.ApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupServiceTest {

    private static final String ALICE = "alice@" + StubKandy.DOMAIN;
    private static final String BOB = "bob@" + StubKandy.DOMAIN;
    private static final String CAROL = "carol@" + StubKandy.DOMAIN;

    @Rule
    public final StubKandy stub = new StubKandy();

    private KandyChatUser alice;
    private ChatParty bob;
    /**
     * Read when the test object is built, before logIn runs; its calls go through the test's own
     * SDK, where alice is logged in.
     */
    private final IKandyGroupService groups = Kandy.getServices().getGroupService();

    @Before
    public void logIn() throws Exception {
        alice = KandyChatUser.local(stub, "alice");
        bob = KandyChatUser.isolated(stub, "bob");
        // carol exists only on the server, to be added and removed as a participant; no SDK logs
        // her in.
        stub.addUser("carol", KandyChatUser.PASSWORD);
    }

    @After
    public void logOut() {
        bob.close();
        alice.close();
    }

    @Test
    public void aGroupIsCreatedChangedUsedListedLeftAndDestroyed() throws Exception {
        List<KandyRecord> bobs = Arrays.asList(new KandyRecord(BOB));
        List<KandyRecord> carols = Arrays.asList(new KandyRecord(CAROL));
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupName("Team");
        // group runs the request with r and returns the group in its answer; the new group's id is
        // kept for every later request.
        KandyRecord team = group(r -> groups.createGroup(params, r.group())).getGroupId();
        // The list's order is checked too: the creator first, then the participants in the order
        // they were added.
        assertEquals(Arrays.asList(ALICE, BOB), uris(group(r -> groups.addParticipants(team,
                bobs, r.group())).getParticipants()));
        assertEquals("Team A", group(r -> groups.updateGroupName(team, "Team A", r.group())).getGroupName());
        Uri image = Uri.fromFile(writeImage());
        // The image's display name is its file's name, team.png from writeImage.
        assertEquals("team.png", group(r -> groups.updateGroupImage(team, image, r.group())).getImage().getDisplayName());
        // Removing the image leaves the group with a null image.
        assertNull(group(r -> groups.removeGroupImage(team, r.group())).getImage());
        assertEquals(Arrays.asList(ALICE, BOB, CAROL), uris(group(r -> groups.addParticipants(team,
                carols, r.group())).getParticipants()));
        assertEquals(Arrays.asList(ALICE, BOB), uris(group(r -> groups.removeParticipants(team,
                carols, r.group())).getParticipants()));
        assertTrue(group(r -> groups.muteGroup(team, r.group())).isGroupMuted());
        assertFalse(group(r -> groups.unmuteGroup(team, r.group())).isGroupMuted());
        // A record of type GROUP sends the chat to the group, so bob is told of it as chat GROUP.
        KandyChatMessage message = new KandyChatMessage(new KandyRecord(team.getUri(), KandyRecordType.GROUP),
                "hello all");
        // request rather than group, since sendChat answers with a plain response, not a group.
        request(r -> KandyChatUser.chat().sendChat(message, r.response()));
        params.setGroupName("Other");
        // params is reused with a new name, so the second group is Other.
        KandyRecord other = group(r -> groups.createGroup(params, r.group())).getGroupId();
        group(r -> groups.addParticipants(other, bobs, r.group()));

        List<String> names = new ArrayList<String>();
        for (KandyGroup group : request(r -> groups.getMyGroups(r.groups())).groups) {
            names.add(group.getGroupName());
        }
        // The order of getMyGroups is not relied on; names are sorted first. Team A appears, not
        // Team, because the rename above took effect.
        names.sort(null);
        assertEquals(Arrays.asList("Other", "Team A"), names);
        // alice leaves team but destroys other; bob is told of these as left and destroyed.
        request(r -> groups.leaveGroup(team, r.response()));
        request(r -> groups.destroyGroup(other, r.response()));

        bob.pull();
        // destroyed is bob's last expected event, so once it has come the whole list can be
        // compared.
        bob.await("destroyed");
        // Each rename or image change reaches bob as an update with the unchanged field null: the
        // rename gives image null, the new image gives name null, and removing the image gives
        // both null. Muting, unmuting and alice's own creation of the groups do not appear.
        assertEquals(Arrays.asList("joined " + team.getUri() + ": " + BOB,
                "updated " + team.getUri() + " name Team A image null",
                "updated " + team.getUri() + " name null image team.png",
                "updated " + team.getUri() + " name null image null",
                "joined " + team.getUri() + ": " + CAROL,
                "kicked " + team.getUri() + ": " + CAROL,
                "chat GROUP " + team.getUri() + " from " + ALICE + " TEXT: hello all",
                "joined " + other.getUri() + ": " + BOB,
                "left " + team.getUri() + ": " + ALICE,
                "destroyed " + other.getUri()), bob.told());
    }

    /** The image is uploaded first, then the group is created with it. */
    @Test
    public void aGroupCreatedWithAnImageHasIt() throws Exception {
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupName("Pictured");
        // The image is set in params before createGroup, so the group is created already holding
        // it.
        params.setGroupImageUri(Uri.fromFile(writeImage()));
        KandyGroup group = group(r -> groups.createGroup(params, r.group()));
        assertEquals("team.png", group.getImage().getDisplayName());
        // Fetching the group again by id shows the image was kept, not only echoed in the create
        // answer.
        assertEquals("team.png", group(r -> groups.getGroupById(group.getGroupId(), r.group())).getImage().getDisplayName());
    }

    /** Requests without a group or participants are not sent; the server refuses those of a group left. */
    @Test
    public void groupRequestsWithoutAGroupOrParticipantsOrAfterLeavingAreRefused() throws Exception {
        KandyGroupParams params = new KandyGroupParams();
        // params has no name set, and the create still succeeds.
        KandyRecord team = group(r -> groups.createGroup(params, r.group())).getGroupId();
        Result added = new Result();
        // An empty participant list and, below, a null group each get failed 511 instead of
        // success.
        groups.addParticipants(team, new ArrayList<KandyRecord>(), added.group());
        assertEquals("failed 511", added.await().outcome());
        Result destroyed = new Result();
        groups.destroyGroup(null, destroyed.response());
        assertEquals("failed 511", destroyed.await().outcome());

        List<KandyRecord> bobs = Arrays.asList(new KandyRecord(BOB));
        group(r -> groups.addParticipants(team, bobs, r.group()));
        // bob is added, then alice leaves, so her rename afterwards reaches the server, which
        // refuses it with ApiServer.REFUSED.
        request(r -> groups.leaveGroup(team, r.response()));
        Result renamed = new Result();
        groups.updateGroupName(team, "Mine", renamed.group());
        assertEquals("failed " + ApiServer.REFUSED, renamed.await().outcome());
    }

    /** Makes the request with a result, and waits until it has succeeded. */
    private static Result request(Consumer<Result> request) {
        Result result = new Result();
        request.accept(result);
        // Fails the test with the answer's error text unless the request succeeded.
        assertTrue(result.await().error, result.succeeded);
        return result;
    }

    private static KandyGroup group(Consumer<Result> request) {
        // For requests whose answer carries a group; returns that group.
        return request(request).group;
    }

    private static List<String> uris(List<KandyRecord> records) {
        // Keeps the records' order, so the assertions check the participants' order as well.
        List<String> uris = new ArrayList<String>();
        for (KandyRecord record : records) {
            uris.add(record.getUri());
        }
        return uris;
    }

    private static File writeImage() throws Exception {
        // Always team.png, 40 by 30 pixels; the tests check only the name it is displayed under.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "team.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
