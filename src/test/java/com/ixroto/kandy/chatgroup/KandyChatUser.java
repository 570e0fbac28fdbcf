/*
 * Wraps one logged-in chat and group user for tests. The constructor starts the app against the
 * stub API server, logs the user in and registers both listeners. The listeners record each
 * notification as a line of text in told and its event in events, and tests read those lines
 * through told() and await(prefix). Requests such as pull, markReceived, the downloads and cancel
 * each create a Result, pass its listener to the chat service and mostly block on await before
 * reading the outcome. lastMessage, set by the chat listener, is what every download and cancel
 * works on, so a chat must have been received first.
 */
package com.ixroto.kandy.chatgroup;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.impl.services.call.CallUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * A user of the chat and group services, logged in as an app does it (the engine library,
 * Kandy.initialize, the host URL, login), with a chat and a group listener that keep what they are
 * told and the events they are handed. The SDK keeps its state in statics, so a second user in
 * the same test runs in a class loader of its own (isolated), as on a second device; a test drives
 * it through ChatParty.
 */
public class KandyChatUser implements ChatParty {

    /**
     * Every user gets this password when local or isolated adds it to the stub's servers, and the
     * constructor logs in with it.
     */
    public static final String PASSWORD = "secret";

    /**
     * Holds one line of text per notification, added from the SDK's listener threads. It is
     * synchronized so told() can copy it while callbacks keep adding to it.
     */
    private final List<String> told = Collections.synchronizedList(new ArrayList<String>());
    /** The events handed to the listeners, in order. */
    private final List<IKandyEvent> events = Collections.synchronizedList(new ArrayList<IKandyEvent>());
    /**
     * Volatile because a listener thread writes it and the test thread reads it in the downloads
     * and in cancel. It holds only the latest received chat, so a second chat replaces the first
     * as the target.
     */
    private volatile IKandyMessage lastMessage;

    private final KandyChatServiceNotificationListener chatListener = new KandyChatServiceNotificationListener() {
        @Override
        public void onChatReceived(IKandyMessage message, KandyRecordType recipientType) {
            lastMessage = message;
            // The line reads "chat <recipient type> <recipient uri> from <sender uri> <media
            // type>: <text>", which tests match by its start through await.
            tell(message, "chat " + recipientType + " " + message.getRecipient().getUri() + " from "
                    + message.getSender().getUri() + " " + message.getMediaItem().getMediaItemType() + ": "
                    + message.getMediaItem().getMessage());
        }

        @Override
        public void onChatDelivered(KandyDeliveryAck ack) {
            tell(ack, "delivered " + ack.getMessageUUID());
        }

        // Progress of automatic downloads is not recorded; only the end, failed or succeeded, goes
        // into told.
        @Override
        public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
        }

        @Override
        public void onChatMediaAutoDownloadFailed(IKandyMessage message, int errorCode, String error) {
            // This callback and the next add only a line and no event, so markReceived never
            // acknowledges them.
            told.add("auto-download failed " + errorCode);
        }

        @Override
        public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri) {
            told.add("auto-downloaded " + uri.getPath());
        }
    };

    private final KandyGroupServiceNotificationListener groupListener = new KandyGroupServiceNotificationListener() {
        @Override
        public void onGroupDestroyed(IKandyGroupDestroyed groupDestroyed) {
            tell(groupDestroyed, "destroyed " + groupDestroyed.getGroupId().getUri());
        }

        @Override
        public void onGroupUpdated(IKandyGroupUpdated groupUpdated) {
            // The image part is the image's display name, or the text "null" when the update has
            // no image, so no getDisplayName call is made on null.
            tell(groupUpdated, "updated " + groupUpdated.getGroupId().getUri() + " name "
                    + groupUpdated.getGroupParams().getGroupName() + " image "
                    + (groupUpdated.getGroupParams().getGroupImage() == null ? null
                    : groupUpdated.getGroupParams().getGroupImage().getDisplayName()));
        }

        @Override
        public void onParticipantJoined(IKandyGroupParticipantJoined participantJoined) {
            tell(participantJoined, "joined " + participantJoined.getGroupId().getUri() + ": "
                    + uris(participantJoined.getInvitees()));
        }

        @Override
        public void onParticipantKicked(IKandyGroupParticipantKicked participantKicked) {
            tell(participantKicked, "kicked " + participantKicked.getGroupId().getUri() + ": "
                    + uris(participantKicked.getBooted()));
        }

        @Override
        public void onParticipantLeft(IKandyGroupParticipantLeft participantLeft) {
            tell(participantLeft, "left " + participantLeft.getGroupId().getUri() + ": "
                    + participantLeft.getLeaver().getUri());
        }
    };

    /** Logs the user of the stub's domain in, in this class loader's SDK, on the API server at the URL. */
    public KandyChatUser(String apiUrl, String user) {
        // startApp comes before login, and login before the listeners, because the listeners are
        // registered on the services of the SDK that has just logged in.
        StubKandy.startApp(apiUrl);
        StubKandy.Answer login;
        try {
            login = StubKandy.login(new KandyRecord(user, StubKandy.DOMAIN), PASSWORD);
        } catch (Exception e) {
            // The checked exception from login is wrapped, so the constructor, which isolated also
            // calls reflectively, declares none.
            throw new IllegalStateException(e);
        }
        // Fails the test with the login's error text if the login did not succeed.
        assertTrue(login.error, login.succeeded);
        chat().registerNotificationListener(chatListener);
        Kandy.getServices().getGroupService().registerNotificationListener(groupListener);
    }

    /** A user known to the servers, logged in in the test's SDK (StubKandy has initialized it). */
    public static KandyChatUser local(StubKandy stub, String user) throws Exception {
        // The user must exist on the servers before the constructor logs in.
        stub.addUser(user, PASSWORD);
        return new KandyChatUser(stub.api.getUrl(), user);
    }

    /** A user known to the servers, logged in in an SDK of its own. */
    public static ChatParty isolated(StubKandy stub, String user) throws Exception {
        stub.addUser(user, PASSWORD);
        // The class is loaded again in its own loader, so its constructor is found by the (String,
        // String) signature and called reflectively. The result is typed as ChatParty, the type
        // this cast shows both loaders share; a cast to this loader's KandyChatUser would name a
        // different class.
        return (ChatParty) new CallUser.IsolatingLoader(ChatParty.class).loadClass(KandyChatUser.class.getName())
                .getConstructor(String.class, String.class).newInstance(stub.api.getUrl(), user);
    }

    /**
     * Looked up on each call, so it always reaches the chat service of the SDK in this class's own
     * loader.
     */
    public static IKandyChatService chat() {
        return Kandy.getServices().getChatService();
    }

    /**
     * The event list feeds markReceived and the text list feeds told and await; both get one entry
     * per notification.
     */
    private void tell(IKandyEvent event, String what) {
        events.add(event);
        told.add(what);
    }

    /**
     * Joins the URIs with commas and no spaces: records with URIs u1 and u2 give "u1,u2", and an
     * empty list gives an empty string.
     */
    private static String uris(List<KandyRecord> records) {
        List<String> uris = new ArrayList<String>();
        for (KandyRecord record : records) {
            uris.add(record.getUri());
        }
        return String.join(",", uris);
    }

    @Override
    public void pull() {
        // Blocks until the pull answers and fails the test with its error text if it did not
        // succeed.
        Result pulled = new Result();
        chat().pullEvents(pulled.response());
        assertTrue(pulled.await().error, pulled.succeeded);
    }

    @Override
    public List<String> told() {
        // The copy is made under the list's own lock, which iteration over a synchronized list
        // needs. Callers get a snapshot they can iterate while listeners keep adding.
        synchronized (told) {
            return new ArrayList<String>(told);
        }
    }

    @Override
    public String await(String prefix) {
        // A one-element array lets the lambda hand the match out, since a lambda cannot assign a
        // local variable.
        String[] found = new String[1];
        // Checks a fresh snapshot each time until some line starts with prefix, and keeps the
        // first such line in arrival order.
        StubSignalling.await(() -> {
            for (String what : told()) {
                if (what.startsWith(prefix)) {
                    found[0] = what;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Override
    public String markReceived() {
        Result marked = new Result();
        // Acknowledges a copy of every event seen so far, including events acknowledged by earlier
        // calls. It returns "succeeded" or "failed <code>".
        chat().markAsReceived(new ArrayList<IKandyEvent>(events), marked.response());
        return marked.await().outcome();
    }

    @Override
    public void setAutoDownload(boolean on) {
        // On means automatic download over Wi-Fi; off sets the connection type to NONE.
        chat().getSettings().setAutoDownloadMediaConnectionType(on ? ConnectionType.WIFI : ConnectionType.NONE);
    }

    @Override
    public String download() {
        Result downloaded = new Result();
        // Downloads the media of the last received chat, and the returned path is that of the file
        // URI the success callback stored.
        chat().downloadMedia(lastMessage, downloaded.progress());
        assertTrue(downloaded.await().error, downloaded.succeeded);
        return downloaded.uri.getPath();
    }

    @Override
    public String downloadThumbnail(String size) {
        Result downloaded = new Result();
        // size must be the exact name of a KandyThumbnailSize constant, or valueOf throws
        // IllegalArgumentException.
        chat().downloadMediaThumbnail(lastMessage, KandyThumbnailSize.valueOf(size), downloaded.progress());
        assertTrue(downloaded.await().error, downloaded.succeeded);
        return downloaded.uri.getPath();
    }

    @Override
    public List<String> downloadAnd(String atFirstProgress) {
        // Both the progress callbacks and the test thread write outcome, hence the synchronized
        // list. Its order is: the first progress state, the action taken at it, any later new
        // states, then how the first download ended.
        List<String> outcome = Collections.synchronizedList(new ArrayList<String>());
        Result downloaded = new Result() {
            @Override
            protected void progress(IKandyTransferProgress progress) {
                // Each state is recorded once, so repeated updates in the same state add nothing.
                if (outcome.contains("progress " + progress.getState())) {
                    return;
                }
                outcome.add("progress " + progress.getState());
                // Only the first recorded state triggers the action. After it the list holds at
                // least two entries, so later states stop here.
                if (outcome.size() > 1) {
                    return;
                } else if (atFirstProgress.equals("cancel")) {
                    // cancel targets lastMessage, the same message that is being downloaded.
                    outcome.add(cancel());
                } else {
                    // Any other value starts a second download of the same message while the first
                    // runs. Its outcome is read at once without await, so it shows only what its
                    // listener had set by then.
                    Result again = new Result();
                    chat().downloadMedia(lastMessage, again.progress());
                    outcome.add("download " + again.outcome());
                }
            }
        };
        chat().downloadMedia(lastMessage, downloaded.progress());
        // Blocks until the first download ends and appends "succeeded" or "failed <code>".
        outcome.add(downloaded.await().outcome());
        return new ArrayList<String>(outcome);
    }

    @Override
    public String cancel() {
        String[] outcome = new String[1];
        chat().cancelMediaTransfer(lastMessage, new KandyResponseCancelListener() {
            @Override
            public void onCancelSucceded() {
                outcome[0] = "cancel succeeded";
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                outcome[0] = "cancel failed " + responseCode;
            }
        });
        // Returns what the cancel listener had set by the time cancelMediaTransfer returned, or
        // null if neither callback had run yet.
        return outcome[0];
    }

    @Override
    public void close() {
        chat().unregisterNotificationListener(chatListener);
        Kandy.getServices().getGroupService().unregisterNotificationListener(groupListener);
        // Leaves automatic download set to Wi-Fi for whatever next uses this SDK, whatever the
        // test had set.
        setAutoDownload(true);
        StubKandy.logout();
    }

    /** The answer to a request, also through the listeners of transfers and groups. */
    public static class Result extends StubKandy.Answer {
        /**
         * Set by the listeners before succeed(), and volatile, so a thread that returns from await
         * reads the value the callback stored.
         */
        public volatile Uri uri;
        public volatile KandyGroup group;
        public volatile List<KandyGroup> groups;

        /** "succeeded", or "failed" and the code. */
        public String outcome() {
            // A failure with code 510, for example, gives "failed 510".
            return succeeded ? "succeeded" : "failed " + code;
        }

        @Override
        public Result await() {
            // Returns this with the narrower type, so calls can chain as in
            // downloaded.await().error.
            super.await();
            return this;
        }

        /** Told of each progress of a transfer. */
        protected void progress(IKandyTransferProgress progress) {
        }

        /**
         * Each call makes a new listener bound to this Result. Progress updates go to the
         * overridable progress(IKandyTransferProgress), while success stores the file URI before
         * succeed().
         */
        public KandyResponseProgressListener progress() {
            return new KandyResponseProgressListener() {
                @Override
                public void onProgressUpdate(IKandyTransferProgress progress) {
                    Result.this.progress(progress);
                }

                @Override
                public void onRequestSucceded(Uri file) {
                    uri = file;
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        /**
         * Like progress(), it stores the answer before succeed(); groups() does the same for a
         * list.
         */
        public KandyGroupResponseListener group() {
            return new KandyGroupResponseListener() {
                @Override
                public void onRequestSucceded(KandyGroup answer) {
                    group = answer;
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }

        public KandyGroupsResponseListener groups() {
            return new KandyGroupsResponseListener() {
                @Override
                public void onRequestSucceded(List<KandyGroup> answer) {
                    groups = answer;
                    succeed();
                }

                @Override
                public void onRequestFailed(int responseCode, String err) {
                    fail(responseCode, err);
                }
            };
        }
    }
}
