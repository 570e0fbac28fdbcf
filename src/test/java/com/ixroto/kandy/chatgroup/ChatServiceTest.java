/*
 * Tests the chat service between Alice, logged in through the test's own SDK, and Bob, in an SDK
 * of his own, both over the rule's stub servers. Alice sends through the static
 * KandyChatUser.chat() service and waits on a Result for each send. Bob's side sees new messages
 * only after pull, and the tests compare the lines his party records, through await and told, with
 * expected texts. The helpers at the end write the sent files and images into the application's
 * cache directory, and bobReceivesAReport gives Bob a large file with automatic download off for
 * the download tests.
 */
package com.ixroto.kandy.chatgroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyMessageBuilder;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.chatgroup.KandyChatUser.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private static final String ALICE = "alice@" + StubKandy.DOMAIN;
    private static final String BOB = "bob@" + StubKandy.DOMAIN;

    @Rule
    public final StubKandy stub = new StubKandy();

    private KandyChatUser alice;
    private ChatParty bob;

    /**
     * Runs before each test, so every test starts with both users logged in; logOut closes Bob
     * first, then Alice.
     */
    @Before
    public void logIn() throws Exception {
        alice = KandyChatUser.local(stub, "alice");
        bob = KandyChatUser.isolated(stub, "bob");
    }

    @After
    public void logOut() {
        bob.close();
        alice.close();
    }

    @Test
    public void aChatReachesItsRecipientWhoseReceiptIsAcknowledgedToTheSender() throws Exception {
        KandyChatMessage message = new KandyChatMessage(new KandyRecord(BOB), "hello");
        Result sent = new Result();
        KandyChatUser.chat().sendChat(message, sent.response());
        assertTrue(sent.await().error, sent.succeeded);

        bob.pull();
        assertEquals("chat CONTACT " + BOB + " from " + ALICE + " TEXT: hello", bob.await("chat"));
        // Alice is told nothing until Bob marks the message received; only then does her next pull
        // bring the delivery receipt, keyed by the message's UUID.
        alice.pull();
        assertEquals(Arrays.asList(), alice.told());
        assertEquals("succeeded", bob.markReceived());
        alice.pull();
        assertEquals("delivered " + message.getUUID(), alice.await("delivered"));
    }

    @Test
    public void anImageIsUploadedAndItsRecipientDownloadsItAndItsThumbnail() throws Exception {
        File image = writeImage(200, 100);
        KandyChatMessage message = new KandyChatMessage(new KandyRecord(BOB),
                KandyMessageBuilder.createImage("a photo", Uri.fromFile(image)));
        Result sent = new Result();
        KandyChatUser.chat().sendChat(message, sent.response());
        assertTrue(sent.await().error, sent.succeeded);

        // With automatic download off, Bob's party records an auto-download failure with code
        // 20000 ahead of the chat line, and the image is fetched by download instead.
        bob.setAutoDownload(false);
        bob.pull();
        bob.await("chat");
        assertEquals(Arrays.asList("auto-download failed 20000", "chat CONTACT " + BOB + " from " + ALICE
                + " IMAGE: a photo"), bob.told());
        String file = bob.download();
        // The downloaded copy must match the sent file byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(file).toPath()));
        // The SMALL thumbnail of the 200 by 100 image is expected at 64 by 32, keeping the 2:1
        // ratio.
        BufferedImage thumbnail = ImageIO.read(new File(bob.downloadThumbnail("SMALL")));
        assertEquals(64, thumbnail.getWidth());
        assertEquals(32, thumbnail.getHeight());
    }

    @Test
    public void aDownloadCanceledMidwayReportsCanceled() throws Exception {
        bobReceivesAReport();
        // The cancel lands while the download is IN_PROGRESS; the sequence then ends with CANCELED
        // progress and a failure with ERROR_MSG_DOWNLOAD_CANCELED.
        assertEquals(Arrays.asList("progress IN_PROGRESS", "cancel succeeded", "progress CANCELED",
                "failed " + KandyErrorCodes.ERROR_MSG_DOWNLOAD_CANCELED), bob.downloadAnd("cancel"));
    }

    /** A location item made without a location still goes, with its caption. */
    @Test
    public void aLocationWithoutCoordinatesGoesWithItsCaption() throws Exception {
        KandyChatMessage message = new KandyChatMessage(new KandyRecord(BOB),
                KandyMessageBuilder.createLocation("here", null));
        Result sent = new Result();
        KandyChatUser.chat().sendChat(message, sent.response());
        assertTrue(sent.await().error, sent.succeeded);
        bob.pull();
        assertEquals("chat CONTACT " + BOB + " from " + ALICE + " LOCATION: here", bob.await("chat"));
    }

    @Test
    public void anSmsGoesToItsNumber() throws Exception {
        Result sent = new Result();
        KandyChatUser.chat().sendSMS(new KandySMSMessage("+15551234567", "Alice", "call me"), sent.response());
        assertTrue(sent.await().error, sent.succeeded);
        // smsTo lists the texts the stub server received for that number.
        assertEquals(Arrays.asList("call me"), stub.api.smsTo("+15551234567"));
    }

    @Test
    public void markingNoEventsAsReceivedIsRefused() {
        Result marked = new Result();
        // An empty list is refused with MISSING_PARAMETER rather than succeeding with nothing to
        // do.
        KandyChatUser.chat().markAsReceived(new ArrayList<IKandyEvent>(), marked.response());
        assertEquals("failed " + KandyErrorCodes.MISSING_PARAMETER, marked.await().outcome());
    }

    /** By default the settings let media download by itself on Wi-Fi, the network here. */
    @Test
    public void receivedMediaDownloadsByItselfOnTheSettingsNetwork() throws Exception {
        File file = file("notes.pdf", 3000);
        sendFile(file);
        bob.pull();
        // Automatic download stays at its default here, so the saved path is read from the told
        // line after its "auto-downloaded " prefix.
        String downloaded = bob.await("auto-downloaded ").substring("auto-downloaded ".length());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(downloaded).toPath()));
    }

    @Test
    public void aMessageWithoutARecipientOrItsFileAndAnSmsOfOtherThanTextAreNotSent() throws Exception {
        // Three sends each fail before anything is delivered: a null recipient, a file gone by
        // send time, and an SMS carrying an image; the final pull and smsTo check that none went
        // out.
        Result sent = new Result();
        KandyChatUser.chat().sendChat(new KandyChatMessage(null, "hello"), sent.response());
        assertEquals("failed 511", sent.await().outcome());

        File file = file("gone.pdf", 3000);
        KandyChatMessage message = new KandyChatMessage(new KandyRecord(BOB),
                KandyMessageBuilder.createFile("gone", Uri.fromFile(file)));
        // Deleted after the message is built, so the file is only found missing when sendChat
        // looks for it.
        file.delete();
        sent = new Result();
        KandyChatUser.chat().sendChat(message, sent.response());
        assertEquals("failed " + KandyErrorCodes.RESPONSE_PARSE_ERROR_NO_FILE_EXISTS, sent.await().outcome());

        KandySMSMessage sms = new KandySMSMessage("+15551234567", "Alice", "look");
        sms.setMediaItem(KandyMessageBuilder.createImage("look", Uri.fromFile(writeImage(20, 10))));
        sent = new Result();
        KandyChatUser.chat().sendSMS(sms, sent.response());
        assertEquals("failed " + KandyErrorCodes.ERROR_INVALID_SMS_NATIVE_FORMAT, sent.await().outcome());

        bob.pull();
        assertEquals(Arrays.asList(), bob.told());
        assertEquals(Arrays.asList(), stub.api.smsTo("+15551234567"));
    }

    /** One transfer of a message's media at a time; a transfer that has ended can't be canceled. */
    @Test
    public void aSecondDownloadOfAMessageIsRefusedWhileTheFirstRuns() throws Exception {
        bobReceivesAReport();
        // A second download, started while the first is IN_PROGRESS, fails with
        // MESSAGE_ALREADY_TRANSFERING and the first still succeeds; a cancel after it has ended
        // then fails.
        assertEquals(Arrays.asList("progress IN_PROGRESS", "download failed " + KandyErrorCodes.MESSAGE_ALREADY_TRANSFERING,
                "succeeded"), bob.downloadAnd("download"));
        assertEquals("cancel failed " + KandyErrorCodes.ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK, bob.cancel());
    }

    /** Bob receives a file of 100 kB, with the automatic download of media off. */
    private void bobReceivesAReport() throws Exception {
        sendFile(file("report.pdf", 100000));
        // Automatic download is off before the pull, so the only downloads are the ones the test
        // starts itself.
        bob.setAutoDownload(false);
        bob.pull();
        bob.await("chat");
    }

    /** Sends a file to Bob. */
    private static void sendFile(File file) throws Exception {
        Result sent = new Result();
        KandyChatUser.chat().sendChat(new KandyChatMessage(new KandyRecord(BOB),
                KandyMessageBuilder.createFile("a file", Uri.fromFile(file))), sent.response());
        assertTrue(sent.await().error, sent.succeeded);
    }

    /** A file of the test's, of the size. */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] content = new byte[size];
        // Seeded with the size, so a file of a given size has the same bytes in every run.
        new Random(size).nextBytes(content);
        Files.write(file.toPath(), content);
        return file;
    }

    /** A PNG image of the size, in a file of the test's. */
    private static File writeImage(int width, int height) throws Exception {
        // Always the same name, so a later image in the same cache directory overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The image's pixels are left at zero, all black; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
