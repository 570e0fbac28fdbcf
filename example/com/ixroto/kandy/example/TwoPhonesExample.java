package com.ixroto.kandy.example;

import com.ixroto.kandy.StubKandy;
import com.ixroto.mobile.impl.services.call.CallUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run under Robolectric (the Android host here) against the stub servers:
 * two phones log in, Alice calls Bob, Bob answers, Alice hangs up, and each sends the other a chat
 * message. Bob's phone runs its own copy of the SDK, as a second device would. Run it with
 * `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesExample {

    /** Starts the stub API and signalling servers on 127.0.0.1 and the first phone's SDK. */
    @Rule
    public final StubKandy servers = new StubKandy();

    @Test
    public void run() throws Exception {
        String alice = servers.addUser("alice", "alice-password").getUri();
        String bob = servers.addUser("bob", "bob-password").getUri();
        Phone alicePhone = new PhoneApp(servers.api.getUrl(), StubKandy.API_KEY, StubKandy.API_SECRET);
        Phone bobPhone = (Phone) new CallUser.IsolatingLoader(Phone.class).loadClass(PhoneApp.class.getName())
                .getConstructor(String.class, String.class, String.class)
                .newInstance(servers.api.getUrl(), StubKandy.API_KEY, StubKandy.API_SECRET);

        print("Alice", alicePhone.login(alice, "alice-password"));
        print("Bob", bobPhone.login(bob, "bob-password"));

        print("Alice", alicePhone.call(bob));
        print("Bob", bobPhone.answer());
        alicePhone.awaitCallState("TALKING");
        bobPhone.awaitCallState("TALKING");
        print("Alice and Bob", "talking");
        print("Alice", alicePhone.hangUp());
        bobPhone.awaitCallState("TERMINATED");
        print("Bob", "the call has ended");

        print("Alice", alicePhone.send(bob, "Hello Bob"));
        print("Bob", "received " + bobPhone.receive());
        print("Bob", bobPhone.send(alice, "Hello Alice"));
        print("Alice", "received " + alicePhone.receive());

        print("Bob", bobPhone.logout());
    }

    private static void print(String who, String what) {
        System.out.println(who + ": " + what);
    }
}
