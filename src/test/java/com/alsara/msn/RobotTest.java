/*
 * Starts the robot through Robot.main against a LiveHelpServer and the test MSN server. Each test
 * plays the live-help side, sending frames and reading the robot's frames by prefix. One robot
 * logs in once in @BeforeClass and serves most tests, talking to a user signed in as a second
 * messenger. Three tests start extra robots on their own ports to check login results and logout.
 * A typed command must produce a request frame naming the robot as address and the user as
 * messenger, and the server's reply must reach the user as display text.
 */
package com.alsara.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alsara.msn.StandIns.User;

import stubs.LiveHelpServer;

/**
 * What the robot does from Robot.main, driven through the live-help and MSN stand-ins.
 */
public class RobotTest {

    private static LiveHelpServer liveHelp;

    private static String loginResult;

    private static User alice;

    /** Starts a robot on its own live-help stand-in and asks it to log in. */
    private static LiveHelpServer robot(int port, String account, String password) throws Exception {
        // Makes sure the MSN server is running before the robot tries to sign in to it.
        StandIns.msn();
        LiveHelpServer server = new LiveHelpServer(port);
        // The robot gets only the port, so the LiveHelpServer on that port must exist before this
        // call.
        Robot.main(new String[] { "-port=" + port });
        // The robot's first frame starts with BI. Waiting for it shows the connection is up before
        // the login request is sent.
        assertNotNull(server.next("<BI", StandIns.TIMEOUT));
        // The account and password are placed into the attributes without escaping, so test values
        // must not contain double quotes.
        server.send("<BL account=\"" + account + "\" password=\"" + password + "\"/>");
        return server;
    }

    @BeforeClass
    public static void startRobot() throws Exception {
        // Each robot uses its own port (18969 here, 18970 and 18971 below) so that two robots
        // never share a server.
        liveHelp = robot(18969, "bot@example.com", "botpass");
        // The login reply is captured once here and checked by a test later.
        loginResult = liveHelp.next("<BL", StandIns.TIMEOUT);
        alice = new User("alice@example.com", "pass").login();
        // The user seeing the robot already online shows the robot signed in to MSN before any
        // test runs.
        alice.expect("onContactAlreadyOnline bot@example.com");
    }

    private static String frame(String start) throws InterruptedException {
        // A null result means no frame with that prefix came within StandIns.TIMEOUT, and the
        // failure message names the prefix.
        String frame = liveHelp.next(start, StandIns.TIMEOUT);
        assertNotNull("no frame " + start, frame);
        return frame;
    }

    private static void say(User user, String line) throws Exception {
        user.messenger.sendInstantMessage("bot@example.com", Collections.singletonList(line));
    }

    @Test
    public void loginUsesTheHelpTextsNameAndMessage() throws Exception {
        // userId "0" marks a successful login, as BlockListMessage defines it.
        assertTrue(loginResult, loginResult.contains("account=\"bot@example.com\" userId=\"0\""));
        MsnContact bot = alice.messenger.getContact("bot@example.com");
        // The personal message and display name come from the help texts. The message is polled
        // because it can arrive after sign-in.
        StandIns.await(() -> "Type /help for the commands --http://www.support.example".equals(bot.getPersonalMessage()));
        assertEquals("Live Help Robot", bot.getDisplayName());
    }

    @Test
    public void greetsAndReportsAWrongPassword() throws Exception {
        LiveHelpServer server = robot(18970, "bot2@example.com", "wrong");
        // A wrong password comes back as userId "401" in the robot's BL frame.
        assertNotNull(server.next("<BL account=\"bot2@example.com\" userId=\"401\"", StandIns.TIMEOUT));
    }

    @Test
    public void logoutIsAnsweredWithBlo() throws Exception {
        LiveHelpServer server = robot(18971, "bot3@example.com", "botpass");
        assertNotNull(server.next("<BL account=\"bot3@example.com\" userId=\"0\"", StandIns.TIMEOUT));
        server.send("<BLO/>");
        // The first BLO answers the request and names the robot's account as messenger.
        assertNotNull(server.next("<BLO messenger=\"bot3@example.com\"", StandIns.TIMEOUT));
        // and again once the MSN connection is closed
        assertNotNull(server.next("<BLO messenger=\"bot3@example.com\"", StandIns.TIMEOUT));
    }

    @Test
    public void amAddsTheContact() throws Exception {
        // An AM frame with r "0" makes the robot add the messenger as a contact; the server's
        // forward list is polled to confirm it.
        liveHelp.send("<AM messenger=\"frank@example.com\" r=\"0\"/>");
        StandIns.await(() -> StandIns.msn().forwardList("bot@example.com").contains("frank@example.com"));
    }

    @Test
    public void dmAlertsTheContactAndRemovesIt() throws Exception {
        User gina = new User("gina@example.com", "pass").login();
        // Waiting for MI shows the robot has seen the contact before DM is sent.
        frame("<MI address=\"bot@example.com\" messenger=\"gina@example.com\"");
        // alert "1" makes the robot send the msg text first and then drop the contact.
        liveHelp.send("<DM messenger=\"gina@example.com\" alert=\"1\" count=\"2\" msg=\"You are no longer monitored\"/>");
        gina.expect("onInstantMessage SB bot@example.com You are no longer monitored");
        StandIns.await(() -> !StandIns.msn().forwardList("bot@example.com").contains("gina@example.com"));
        gina.messenger.logout();
    }

    @Test
    public void talkReachesTheUserAndTheUsersLineBecomesAnImFrame() throws Exception {
        // The messenger attribute lists two addresses, and only the signed-in user is checked. The
        // msg is URL-encoded and reaches the user decoded, after owner_nick and a colon.
        liveHelp.send("<TalkMsg messenger=\"nobody@example.com, alice@example.com\" owner_nick=\"Guest\" msg=\"Hello%20there\"/>");
        alice.expect("onInstantMessage SB bot@example.com Guest: Hello there");
        say(alice, "I need a refund");
        String im = frame("<IM");
        // A line that is not a command goes back to the server as an IM frame, with the user as
        // messenger and the text as msg.
        assertTrue(im, im.contains("messenger=\"alice@example.com\"") && im.contains("msg=\"I need a refund\""));
    }

    @Test
    public void contactOnlineGivesMiAndOfflineDs() throws Exception {
        User dave = new User("dave@example.com", "pass").login();
        frame("<MI address=\"bot@example.com\" messenger=\"dave@example.com\"");
        dave.messenger.logout();
        // The contact going offline gives a DS frame naming it.
        frame("<DS messenger=\"dave@example.com\"");
    }

    @Test
    public void beingAddedAddsBackAndBeingRemovedRemoves() throws Exception {
        User erin = new User("erin@example.com", "pass").login();
        // The robot must answer by adding this contact back, which the contact sees as an added-me
        // event.
        erin.messenger.requestAddContact("bot@example.com");
        frame("<MI address=\"bot@example.com\" messenger=\"erin@example.com\"");
        erin.expect("onContactAddedMe bot@example.com");
        User hank = new User("hank@example.com", "pass").login();
        hank.expect("onContactListAdd bot@example.com");
        hank.messenger.requestRemoveContact("bot@example.com");
        StandIns.await(() -> !StandIns.msn().forwardList("bot@example.com").contains("hank@example.com"));
        // Removing the robot takes only that contact off the robot's forward list; the contact
        // that added the robot stays.
        assertTrue(StandIns.msn().forwardList("bot@example.com").contains("erin@example.com"));
        erin.messenger.logout();
        hank.messenger.logout();
    }

    @Test
    public void nudgeAndHelpGiveTheHelpText() throws Exception {
        say(alice, "/help");
        // /help lists the commands, /con among them.
        alice.expect("/con\t\tlist the conversations going on");
        UserConsole.nudge(alice.session);
        // A nudge also gets help text, ending in a more-help line.
        alice.expect("More help: http://www.vendor.example/live-chat-remote.html");
    }

    /** Sends a command, checks its request frame, answers it and checks what the user sees. */
    private static void command(String line, String request, String reply, String shown) throws Exception {
        say(alice, line);
        String frame = frame(request);
        // Every request must carry the robot as address and the user as messenger, the pair that
        // lets the reply return to this user.
        assertTrue(frame, frame.contains("address=\"bot@example.com\" messenger=\"alice@example.com\""));
        liveHelp.send(reply);
        alice.expect(shown);
    }

    @Test
    public void staffCommand() throws Exception {
        command("/staff", "<S ", "<S messenger=\"alice@example.com\"><Staff name=\"Dave\"/></S>", "Staff online:\r\nDave");
        // A reply with no Staff children shows the no-staff line under the heading.
        command("/staff", "<S ", "<S messenger=\"alice@example.com\"/>", "Staff online:\r\nNo staff is online.");
    }

    @Test
    public void conCommand() throws Exception {
        // A ct of "0" leaves the Started column empty in the shown text.
        command("/con", "<LC ", "<LC messenger=\"alice@example.com\"><ClientSession staff=\"Dave\" client=\"guest1\" ct=\"0\"/></LC>",
                "Conversations going on:\r\n\tStaff\tClient\tStarted\r\n\tDave\tguest1\t");
    }

    @Test
    public void monitorCommandAndTheMonitoredLines() throws Exception {
        command("/monitor guest1", "<MC ", "<MC messenger=\"alice@example.com\" c=\"guest1\" r=\"0\"/>",
                "You are now following the conversation.");
        liveHelp.send("<MT messenger=\"alice@example.com\" owner_nick=\"guest1\" msg=\"where is my order\"/>");
        // While monitoring, each MT frame reaches the user as nick, middle text and message.
        alice.expect("guest1 says: where is my order");
        liveHelp.send("<EAM messenger=\"alice@example.com\"/>");
        // EAM ends monitoring, and the user gets the terminated text.
        alice.expect("The conversation you followed has ended.");
        command("/stopmonitor", "<DMC ", "<DMC messenger=\"alice@example.com\" c=\"guest1\" r=\"0\"/>",
                "guest1 is no longer followed.");
    }

    @Test
    public void searchCommandAndItsPages() throws Exception {
        // Dates and words send a BS frame. The reply's tp and tc give the totals, so tp "2" and tc
        // "7" show "Found 7 transcripts on 2 pages."
        command("/search 2008-1-1 2008-2-1 refund", "<BS ", "<BS messenger=\"alice@example.com\" tp=\"2\" tc=\"7\"/>",
                "Found 7 transcripts on 2 pages.");
        // A bare number pages through the last search with a BSD frame. Each transcript row
        // becomes a tab-separated line, and the text ends with a transcript address built from the
        // p and g attributes.
        command("/search 2", "<BSD ", "<BSD messenger=\"alice@example.com\" g=\"1\" p=\"80\" sa=\"*\" pg=\"2\" msgr=\"m\">"
                + "<Search><t sid=\"42\" userid=\"guest1\" staff=\"Dave\" r=\"1\" country=\"NZ\"/></Search></BSD>",
                "Page 2:\r\nClient\tStaff\tDepartment\tCountry\r\nguest1\tDave\t\t1\t\tNZ\r\nhttp://127.0.0.1:80/transcript?g=1");
    }
}
