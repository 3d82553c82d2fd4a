/*
 * Exercises MsnMessenger against the test MSN server from StandIns. Each test logs in users, each
 * a separate messenger whose events expect waits for as strings such as "onContactOnline" followed
 * by an address. Users made through user() are kept so the @After method logs every one out. The
 * last two tests need no server: one removes an observer during dispatch, the other checks the
 * format of the challenge checksum.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.alsara.msn.StandIns.User;

/**
 * MsnMessenger as a library, against the MSN stand-in, with a second MsnMessenger as the user.
 */
public class MsnMessengerTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty each time and holds only
     * that test's users.
     */
    private final List<User> users = new ArrayList<User>();

    private User user(String email, String password) throws Exception {
        User user = new User(email, password);
        users.add(user);
        return user;
    }

    /**
     * Runs after each test, even a failed one, so no messenger stays signed in and affects the
     * next test.
     */
    @After
    public void logout() {
        for (User user : users) {
            user.messenger.logout();
        }
    }

    @Test
    public void loginSyncsGroupsContactsAndNickname() throws Exception {
        User lib = user("lib@example.com", "libpass");
        lib.messenger.setDisplayName("Lib Renamed");
        // The display name is set before login, so the sign-in sends it to the server instead of
        // adopting the server's.
        lib.login();
        lib.expect("onExistingGroup");
        lib.expect("onContactListAdd libfriend@example.com");
        // a nickname set here is pushed to the server; with none, the server's is taken
        User friend = user("libfriend@example.com", "pass").login();
        // The first user signed in before this one, so this user sees it as already online rather
        // than as coming online.
        friend.expect("onContactAlreadyOnline lib@example.com");
        assertEquals("Lib Renamed", friend.messenger.getContact("lib@example.com").getDisplayName());
        assertEquals("Friend", friend.messenger.getOwner().getDisplayName());
    }

    @Test
    public void wrongPasswordFailsLoginWith401() throws Exception {
        User wrong = user("wrong@example.com", "bad");
        wrong.messenger.login();
        // A rejected password shows up as a login-failed event carrying the code 401.
        wrong.expect("onLoginFailed 401");
    }

    @Test
    public void presenceMessageAndPictureReachContactsUntilLogout() throws Exception {
        User pa = user("pa@example.com", "pass").login();
        User pb = user("pb@example.com", "pass");
        File picture = File.createTempFile("picture", ".png");
        // The file holds three bytes, so the picture's descriptor must report Size="3".
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        // Both the message and the picture are set before login, so they go out with the sign-in.
        pb.messenger.setPersonalMessage("Out for lunch");
        pb.messenger.setDisplayPicture(picture.getPath());
        pb.login();
        pa.expect("onContactOnline pb@example.com");
        pb.expect("onContactAlreadyOnline pa@example.com");
        final MsnContact seen = pa.messenger.getContact("pb@example.com");
        // The personal message can arrive after the online event, so the test polls until it
        // appears instead of reading it once.
        StandIns.await(() -> "Out for lunch".equals(seen.getPersonalMessage()));
        assertTrue(seen.getMsnObj().startsWith("<msnobj Creator=\"pb@example.com\" Size=\"3\""));
        pb.messenger.logout();
        pb.expect("onDisconnected");
        // Logging out ends this user's connection and reaches the other user as an offline event.
        pa.expect("onContactOffline pb@example.com");
    }

    @Test
    public void addAndRemoveReachTheOtherUser() throws Exception {
        User ca = user("ca@example.com", "pass").login();
        User cb = user("cb@example.com", "pass").login();
        ca.messenger.requestAddContact("cb@example.com");
        cb.expect("onContactAddedMe ca@example.com");
        // The server's forward list can update after the contact event, so it is polled.
        StandIns.await(() -> StandIns.msn().forwardList("ca@example.com").contains("cb@example.com"));
        ca.messenger.requestRemoveContact("cb@example.com");
        cb.expect("onContactRemovedMe ca@example.com");
        // Once the removed-me event has arrived, the forward list is read directly and must be
        // empty again.
        assertEquals(Collections.emptyList(), StandIns.msn().forwardList("ca@example.com"));
    }

    @Test
    public void chatGoesBothWaysWithTypingNudgeAndLeaving() throws Exception {
        User ta = user("ta@example.com", "pass").login();
        User tb = user("tb@example.com", "pass").login();
        // Waiting for the online event makes sure the sender knows the other user before it starts
        // a chat.
        ta.expect("onContactOnline tb@example.com");
        // both lines wait in the queue for the new session
        ta.messenger.sendInstantMessage("tb@example.com", Arrays.asList("one", "two"));
        tb.expect("onInstantMessage SB ta@example.com one");
        // Both queued lines must arrive separately and in the order sent.
        tb.expect("onInstantMessage SB ta@example.com two");
        tb.messenger.sendInstantMessage("ta@example.com", Collections.singletonList("back"));
        ta.expect("onInstantMessage SB tb@example.com back");
        // a plain-text line may come without the font-format header
        UserConsole.send(ta.session, "N", "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nplain");
        tb.expect("onInstantMessage SB ta@example.com plain");

        // A typing notice: the control content type, a TypingUser header and an empty body.
        String typing = "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgscontrol\r\nTypingUser: ta@example.com\r\n\r\n\r\n";
        UserConsole.send(ta.session, "U", typing);
        // The event gives the session kind, the sender and the typing user.
        tb.expect("onContactTyping SB ta@example.com ta@example.com");
        MsnMessage received = new MsnMessage();
        received.parseHeaders(typing);
        MsnMessage again = new MsnMessage();
        // Writes the parsed notice with toBytes and parses it again; the type must survive the
        // round trip.
        again.parseHeaders(new String(received.toBytes(), "UTF-8"));
        assertEquals("a typing message is written back as one", received.getType(), again.getType());
        UserConsole.nudge(ta.session);
        tb.expect("onContactNudge ta@example.com");
        ta.messenger.logout();
        // Logging out during a chat reaches the other side as leaving the session.
        tb.expect("onContactLeftSession SB ta@example.com");
    }

    @Test
    public void fullForwardListIsReported() throws Exception {
        User full = user("full@example.com", "pass").login();
        // A limit of 1 makes this add go over it. The finally block restores 1000, so later tests
        // can still add contacts.
        StandIns.msn().setListLimit(1);
        try {
            full.messenger.requestAddContact("ta@example.com");
            full.expect("onContactListFull");
        } finally {
            StandIns.msn().setListLimit(1000);
        }
    }

    @Test
    public void secondLoginElsewhereSignsTheFirstOut() throws Exception {
        User first = user("twice@example.com", "pass").login();
        // A second login to the same address. It is not kept in a variable, but user() still
        // registers it for logout.
        user("twice@example.com", "pass").login();
        first.expect("onDisconnected");
        // OUT may come bare, with no reason
        assertEquals(0, ParsedCommand.parse("OUT").getArgCount());
    }

    @Test
    public void anObserverMayLeaveWhileAnEventIsDispatched() {
        // Nothing logs in here; the event method is called directly on a fresh messenger.
        final MsnMessenger messenger = new MsnMessenger();
        List<String> events = new ArrayList<String>();
        messenger.addObserver(new MsnListenerAdapter() {
            public void onContactListFull() {
                // The observer removes itself inside the callback. The test passes only if
                // dispatch does not throw and the next observer still gets the event.
                messenger.removeObserver(this);
            }
        });
        messenger.addObserver(UserConsole.events(events::add));
        messenger.onContactListFull();
        // Exactly one event, from the second observer, proves the event was dispatched once and
        // not skipped.
        assertEquals(Collections.singletonList("onContactListFull"), events);
    }

    @Test
    public void challengeAnswerIsAlways32HexDigits() {
        // 100 different challenge strings, each made by appending the loop index.
        for (int i = 0; i < 100; i++) {
            String answer = ChecksumUtil.checksum("29409134351025259292" + i);
            // The answer must be exactly 32 lowercase hex digits. It is also the assertion
            // message, so a failing value is shown.
            assertTrue(answer, answer.matches("[0-9a-f]{32}"));
        }
    }
}
