package com.alsara.msn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Consumer;

/**
 * Stand-in for a person's MSN Messenger, built on the project's own MsnMessenger: it logs one user
 * in, prints every event it receives and sends each typed line to one contact. Lines that start
 * with a dot are its own: ".nudge", ".add EMAIL", ".remove EMAIL" and ".quit".
 */
public final class UserConsole {

    /** A listener that hands each event on as one line: its name, then its arguments. */
    public static MsnListener events(final Consumer<String> sink) {
        return (MsnListener) Proxy.newProxyInstance(MsnListener.class.getClassLoader(),
                new Class[] { MsnListener.class }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(sink, args);
                    }
                    StringBuilder line = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        line.append(' ').append(arg instanceof MsnContact ? ((MsnContact) arg).getPassportID()
                                : arg instanceof MsnMessage ? ((MsnMessage) arg).getBody()
                                : arg instanceof SwitchboardServer ? "SB" : String.valueOf(arg));
                    }
                    sink.accept(line.toString());
                    return null;
                });
    }

    /** Sends a nudge through a switchboard session. */
    public static void nudge(SwitchboardServer server) {
        send(server, "N", "MIME-Version: 1.0\r\nContent-Type: text/x-msnmsgr-datacast\r\n\r\nID: 1\r\n\r\n");
    }

    /** Sends an ASCII MSG payload through a switchboard session; ack is U, N or A. */
    public static void send(SwitchboardServer server, String ack, String payload) {
        OutgoingCommand command = new OutgoingCommand("MSG");
        server.markTransactionID(command);
        command.addArg(ack);
        command.addArg(payload.length() + "\r\n" + payload);
        server.sendMessage(command);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: UserConsole EMAIL PASSWORD CONTACT");
            return;
        }
        MsnMessenger messenger = new MsnMessenger(args[0], args[1]);
        messenger.addObserver(events(line -> System.out.println("* " + line)));
        final SwitchboardServer[] chat = new SwitchboardServer[1];
        messenger.addObserver(new MsnListenerAdapter() {
            public void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
                chat[0] = server;
            }
        });
        messenger.login();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.equals(".quit")) {
            if (line.equals(".nudge") && chat[0] == null) {
                System.out.println("Send a line first: there is no chat yet.");
            } else if (line.equals(".nudge")) {
                nudge(chat[0]);
            } else if (line.startsWith(".add ")) {
                messenger.requestAddContact(line.substring(5).trim());
            } else if (line.startsWith(".remove ")) {
                messenger.requestRemoveContact(line.substring(8).trim());
            } else if (line.length() > 0) {
                messenger.sendInstantMessage(args[2], Collections.singletonList(line));
            }
        }
        messenger.logout();
        Thread.sleep(500);
        System.exit(0);
    }
}
