package com.alsara.msn;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.MsnServers;

/**
 * The MSN stand-in, started once for all tests, and users that record their events.
 */
final class StandIns {

    static final long TIMEOUT = 10000;

    private static MsnServers msn;

    /**
     * Synchronized so that tests calling this at once still start the servers only once. The
     * instance is never closed and lives for the whole JVM.
     */
    static synchronized MsnServers msn() throws Exception {
        if (msn == null) {
            msn = new MsnServers(new File("src/test/resources/accounts.txt"), 18443, new File("target/passport.p12"));
        }
        return msn;
    }

    /** Waits until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once. Failure comes only after one more false check once 10000 ms have passed.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** One MSN user, on the project's own MsnMessenger. */
    static final class User {
        final MsnMessenger messenger;
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        /**
         * Written from the observer callback and read by test code, so it is volatile.
         */
        volatile SwitchboardServer session;

        User(String email, String password) throws Exception {
            // Called for its side effect: the servers must be listening before this user can log
            // in.
            msn();
            messenger = new MsnMessenger(email, password);
            messenger.addObserver(new MsnListenerAdapter() {
                public void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
                    session = server;
                }
            });
            messenger.addObserver(UserConsole.events(events::add));
        }

        User login() throws Exception {
            messenger.login();
            expect("onLoginSucceed");
            return this;
        }

        /** Returns the next event that holds the text, skipping others. */
        String expect(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + TIMEOUT;
            String event;
            // The remaining time is recomputed from one deadline on each poll, so skipped events
            // never stretch the total wait past `TIMEOUT`. Non-matching events are removed for
            // good, and a null from `poll` means time ran out.
            while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (event.contains(text)) {
                    return event;
                }
            }
            fail("no event with " + text);
            return null;
        }
    }
}
