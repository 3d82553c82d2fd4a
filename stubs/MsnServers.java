/*
 * Keeps accounts, groups and forward lists only in memory, loaded from the text file at start.
 * Contacts added with `ADC` or removed with `REM` are lost when the process ends, unlike the real
 * services, which stored contact lists on the server.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for MSN Messenger's servers and for Passport, which can't be had here. On 127.0.0.1 it
 * runs the dispatch server (port 1863), a notification server and a switchboard server (free
 * ports, handed out by XFR), and Passport over HTTPS (port 8443 unless given) with a self-signed
 * certificate that keytool makes. Accounts, passwords, nicknames, groups and contact lists come
 * from a plain text file:
 *
 * <pre>
 * account &lt;email&gt; &lt;password&gt; &lt;nickname, URL-encoded&gt;
 * group   &lt;email&gt; &lt;group name&gt;
 * contact &lt;email&gt; &lt;contact's email&gt; [group name]
 * </pre>
 */
public final class MsnServers {

    public static final String KEYSTORE_PASSWORD = "changeit";

    private static final String SHIELDS = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><config><shield>"
            + "<cli maj=\"7\" min=\"0\" minbld=\"0\" maxbld=\"9999\" deny=\" \" /></shield><block></block></config>";

    /** One MSN account and what the servers keep of it. */
    static final class Account {
        final String email;
        final String password;
        String nick;
        String status = "FLN";
        String msnObj = "0";
        String psm = "<Data><PSM></PSM><CurrentMedia></CurrentMedia></Data>";
        final Map<String, String> groups = new LinkedHashMap<String, String>();
        /** forward list: email to contact guid */
        final Map<String, String> forward = new LinkedHashMap<String, String>();
        final Map<String, String> contactGroup = new LinkedHashMap<String, String>();
        volatile Conn ns;

        Account(String email, String password, String nick) {
            this.email = email;
            this.password = password;
            this.nick = nick;
        }
    }

    /** One switchboard session: a cookie and the connections in it. */
    static final class Session {
        final int id;
        final String cookie = UUID.randomUUID().toString().replace("-", "");
        final String owner;
        final List<Conn> members = new CopyOnWriteArrayList<Conn>();

        Session(int id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** One client connection, read line by line. */
    final class Conn implements Runnable {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        final char kind;
        Account account;
        String pending;
        Session session;

        Conn(Socket socket, char kind) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            this.kind = kind;
        }

        synchronized void send(String data) {
            try {
                out.write(data.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void line(String line) {
            send(line + "\r\n");
        }

        String readLine() throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') {
                    buffer.write(b);
                }
            }
            return b == -1 ? null : new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }

        String read(int length) throws IOException {
            byte[] data = in.readNBytes(length);
            return new String(data, StandardCharsets.UTF_8);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public void run() {
            try {
                String line;
                while ((line = readLine()) != null) {
                    String[] a = line.trim().split(" +");
                    if (kind == 'S') {
                        switchboard(this, a);
                    } else {
                        notification(this, a);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
                closed(this);
            }
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private final HttpsServer passport;
    private final int nsPort;
    private final int sbPort;
    private int sessionCount = 0;
    private volatile int listLimit = 1000;

    /**
     * Starts the servers with the accounts in the given file; the Passport certificate is kept in
     * the key store, made with keytool when it is missing.
     */
    public MsnServers(File accountsFile, int passportPort, File keyStore) throws Exception {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] a = line.trim().split("\\s+");
            if (a[0].equals("account")) {
                accounts.put(a[1], new Account(a[1], a[2], URLDecoder.decode(a[3], "UTF-8")));
            } else if (a[0].equals("group")) {
                accounts.get(a[1]).groups.put(a[2], UUID.randomUUID().toString());
            } else if (a[0].equals("contact")) {
                accounts.get(a[1]).forward.put(a[2], UUID.randomUUID().toString());
                if (a.length > 3) {
                    accounts.get(a[1]).contactGroup.put(a[2], a[3]);
                }
            }
        }
        listen(1863, 'D');
        nsPort = listen(0, 'N');
        sbPort = listen(0, 'S');
        SSLContext ssl = sslContext(keyStore);
        passport = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), passportPort), 0);
        passport.setHttpsConfigurator(new HttpsConfigurator(ssl));
        passport.createContext("/", this::passport);
        passport.start();
    }

    /** Sets how many contacts a forward list may hold. */
    public void setListLimit(int limit) {
        listLimit = limit;
    }

    /** The emails on an account's forward list, for a look at the servers' state. */
    public synchronized List<String> forwardList(String email) {
        return new ArrayList<String>(accounts.get(email).forward.keySet());
    }

    public void close() throws IOException {
        passport.stop(0);
        for (ServerSocket server : listeners) {
            server.close();
        }
        for (Account account : accounts.values()) {
            if (account.ns != null) {
                account.ns.close();
            }
        }
        for (Session session : sessions.values()) {
            for (Conn member : session.members) {
                member.close();
            }
        }
    }

    private int listen(int port, final char kind) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        listeners.add(server);
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Thread reader = new Thread(new Conn(server.accept(), kind), "msn-" + kind);
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "msn-listen-" + kind);
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    private static SSLContext sslContext(File keyStore) throws Exception {
        if (!keyStore.exists()) {
            keyStore.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "passport", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore.toPath())) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Passport: names its login address, then gives a ticket for a right password. */
    private void passport(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 404;
        if (path.equals("/rdr/pprdr.asp")) {
            String self = exchange.getRequestHeaders().getFirst("Host");
            exchange.getResponseHeaders().add("PassportURLs",
                    "DARealm=Passport.Net,DALogin=" + self + "/login2.srf,DAReg=,Properties=,GeneralRedir=,Help=");
            code = 200;
        } else if (path.equals("/login2.srf")) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            for (String field : (header == null ? "" : header).split(",")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    fields.put(field.substring(0, eq).trim(), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
            Account account = accounts.get(fields.get("sign-in"));
            code = 401;
            if (account != null && account.password.equals(fields.get("pwd"))) {
                String ticket = "t=" + UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, account.email);
                exchange.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,"
                        + "tname=MSPAuth,from-PP='" + ticket + "',ru=http://messenger.msn.com");
                code = 200;
            }
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    /** The online accounts that have this account on their forward list. */
    private List<Account> watchers(Account account) {
        List<Account> result = new ArrayList<Account>();
        for (Account other : accounts.values()) {
            if (other.ns != null && !other.status.equals("FLN") && other.forward.containsKey(account.email)) {
                result.add(other);
            }
        }
        return result;
    }

    private String presence(Account account) throws IOException {
        return account.status + " " + account.email + " " + encode(account.nick) + " 1342488620 " + account.msnObj;
    }

    private static String personalMessage(Account account) {
        return "UBX " + account.email + " " + account.psm.getBytes(StandardCharsets.UTF_8).length + "\r\n" + account.psm;
    }

    private synchronized void notification(Conn c, String[] a) throws IOException {
        String cmd = a[0];
        String trid = a.length > 1 ? a[1] : "0";
        Account me = c.account;
        if (cmd.equals("VER")) {
            c.line("VER " + trid + " MSNP12 CVR0");
        } else if (cmd.equals("CVR")) {
            c.line("CVR " + trid + " 7.5.0299 7.5.0299 7.0.0425 http://127.0.0.1/ http://127.0.0.1/");
        } else if (cmd.equals("USR") && a[3].equals("I")) {
            if (c.kind == 'D') {
                c.line("XFR " + trid + " NS 127.0.0.1:" + nsPort + " 0 127.0.0.1:1863");
                c.close();
                return;
            }
            c.pending = a[4];
            c.line("USR " + trid + " TWN S lc=1033,id=507,tw=40,ct=" + System.currentTimeMillis() / 1000 + ",rver=1");
        } else if (cmd.equals("USR") && a[3].equals("S")) {
            String email = tickets.remove(a[4]);
            if (email == null || !email.equals(c.pending)) {
                c.line("911 " + trid);
                return;
            }
            c.account = me = accounts.get(email);
            if (me.ns != null) {
                Conn old = me.ns;
                me.ns = null;
                old.line("OUT OTH");
                old.close();
            }
            me.ns = c;
            c.line("USR " + trid + " OK " + email + " 1 0");
            String profile = "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsprofile; charset=UTF-8\r\n"
                    + "LoginTime: " + System.currentTimeMillis() / 1000 + "\r\n\r\n";
            c.send("MSG Hotmail Hotmail " + profile.getBytes(StandardCharsets.UTF_8).length + "\r\n" + profile);
            c.line("CHL 0 " + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        } else if (me == null) {
            c.close();
        } else if (cmd.equals("QRY")) {
            String answer = c.read(Integer.parseInt(a[3]));
            // Any 32 lowercase hex digits pass here. The real notification server checked the
            // answer against the challenge it had sent in `CHL` and answered 540 on a mismatch.
            if (answer.matches("[0-9a-f]{32}")) {
                c.line("QRY " + trid);
            } else {
                c.line("540 " + trid);
                c.close();
            }
        } else if (cmd.equals("SYN")) {
            c.line("SYN " + trid + " 0 0 " + me.forward.size() + " " + me.groups.size());
            c.line("PRP MFN " + encode(me.nick));
            for (Map.Entry<String, String> group : me.groups.entrySet()) {
                c.line("LSG " + encode(group.getKey()) + " " + group.getValue());
            }
            for (Map.Entry<String, String> contact : me.forward.entrySet()) {
                Account other = accounts.get(contact.getKey());
                String group = me.groups.get(me.contactGroup.get(contact.getKey()));
                c.line("LST N=" + contact.getKey() + " F=" + encode(other == null ? contact.getKey() : other.nick)
                        + " C=" + contact.getValue() + " 3" + (group == null ? "" : " " + group));
            }
        } else if (cmd.equals("GCF")) {
            c.send("GCF " + trid + " " + a[2] + " " + SHIELDS.length() + "\r\n" + SHIELDS);
        } else if (cmd.equals("CHG")) {
            boolean wasOffline = me.status.equals("FLN");
            me.status = a[2];
            me.msnObj = a.length > 4 ? a[4] : "0";
            c.line(String.join(" ", a));
            if (wasOffline) {
                for (String email : me.forward.keySet()) {
                    Account other = accounts.get(email);
                    if (other != null && other.ns != null && !other.status.equals("FLN")) {
                        c.line("ILN " + trid + " " + presence(other));
                        c.send(personalMessage(other));
                    }
                }
            }
            for (Account watcher : watchers(me)) {
                watcher.ns.line("NLN " + presence(me));
            }
        } else if (cmd.equals("UUX")) {
            me.psm = c.read(Integer.parseInt(a[2]));
            c.line("UUX " + trid + " 0");
            for (Account watcher : watchers(me)) {
                watcher.ns.send(personalMessage(me));
            }
        } else if (cmd.equals("PRP") && a[2].equals("MFN")) {
            me.nick = URLDecoder.decode(a[3], "UTF-8");
            c.line(String.join(" ", a));
        } else if (cmd.equals("ADC")) {
            String email = a[3].substring(2);
            Account other = accounts.get(email);
            if (!a[2].equals("FL")) {
                c.line(String.join(" ", a));
            } else if (!me.forward.containsKey(email) && me.forward.size() >= listLimit) {
                c.line("210 " + trid);
            } else {
                if (!me.forward.containsKey(email)) {
                    me.forward.put(email, UUID.randomUUID().toString());
                }
                c.line("ADC " + trid + " FL N=" + email + " F=" + encode(other == null ? email : other.nick)
                        + " C=" + me.forward.get(email));
                if (other != null && other.ns != null) {
                    other.ns.line("ADC 0 RL N=" + me.email + " F=" + encode(me.nick));
                    if (!other.status.equals("FLN")) {
                        c.line("NLN " + presence(other));
                    }
                }
            }
        } else if (cmd.equals("REM")) {
            c.line(String.join(" ", a));
            if (a[2].equals("FL")) {
                for (Map.Entry<String, String> contact : me.forward.entrySet()) {
                    if (contact.getValue().equals(a[3])) {
                        me.forward.remove(contact.getKey());
                        Account other = accounts.get(contact.getKey());
                        if (other != null && other.ns != null) {
                            other.ns.line("REM 0 RL " + me.email);
                        }
                        break;
                    }
                }
            }
        } else if (cmd.equals("XFR") && a[2].equals("SB")) {
            Session session = new Session(++sessionCount, me.email);
            sessions.put(session.cookie, session);
            c.line("XFR " + trid + " SB 127.0.0.1:" + sbPort + " CKI " + session.cookie);
        } else if (cmd.equals("PNG")) {
            c.line("QNG 50");
        } else if (cmd.equals("OUT")) {
            c.close();
        }
    }

    private synchronized void switchboard(Conn c, String[] a) throws IOException {
        String cmd = a[0];
        String trid = a.length > 1 ? a[1] : "0";
        if (cmd.equals("USR") || cmd.equals("ANS")) {
            Session session = sessions.get(a[3]);
            Account me = accounts.get(a[2]);
            if (session == null || me == null || (cmd.equals("USR") && !session.owner.equals(me.email))) {
                c.line("911 " + trid);
                c.close();
                return;
            }
            c.account = me;
            c.session = session;
            if (cmd.equals("USR")) {
                c.line("USR " + trid + " OK " + me.email + " " + encode(me.nick));
            } else {
                int i = 0;
                for (Conn member : session.members) {
                    c.line("IRO " + trid + " " + ++i + " " + session.members.size() + " " + member.account.email
                            + " " + encode(member.account.nick));
                }
                c.line("ANS " + trid + " OK");
                for (Conn member : session.members) {
                    member.line("JOI " + me.email + " " + encode(me.nick));
                }
            }
            session.members.add(c);
        } else if (c.session == null) {
            c.close();
        } else if (cmd.equals("CAL")) {
            Account callee = accounts.get(a[2]);
            if (callee == null || callee.ns == null || callee.status.equals("FLN")) {
                c.line("217 " + trid);
                return;
            }
            c.line("CAL " + trid + " RINGING " + c.session.id);
            callee.ns.line("RNG " + c.session.id + " 127.0.0.1:" + sbPort + " CKI " + c.session.cookie + " "
                    + c.account.email + " " + encode(c.account.nick));
        } else if (cmd.equals("MSG")) {
            String payload = c.read(Integer.parseInt(a[3]));
            for (Conn member : c.session.members) {
                if (member != c) {
                    member.send("MSG " + c.account.email + " " + encode(c.account.nick) + " "
                            + payload.getBytes(StandardCharsets.UTF_8).length + "\r\n" + payload);
                }
            }
        } else if (cmd.equals("OUT")) {
            c.close();
        }
    }

    /**
     * A closed switchboard connection leaves its session; a closed notification connection takes
     * its account offline and out of its sessions.
     */
    private synchronized void closed(Conn c) {
        if (c.kind == 'S' && c.session != null && c.session.members.remove(c)) {
            for (Conn member : c.session.members) {
                member.line("BYE " + c.account.email);
            }
        }
        Account me = c.account;
        if (c.kind != 'N' || me == null || me.ns != c) {
            return;
        }
        for (Account watcher : watchers(me)) {
            watcher.ns.line("FLN " + me.email);
        }
        me.ns = null;
        me.status = "FLN";
        for (Session session : sessions.values()) {
            for (Conn member : session.members) {
                if (member.account == me) {
                    member.close();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String accounts = args.length > 0 ? args[0] : "stubs/accounts.txt";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        String keyStore = args.length > 2 ? args[2] : "target/passport.p12";
        new MsnServers(new File(accounts), port, new File(keyStore));
        System.out.println("MSN stand-in: dispatch on 127.0.0.1:1863, Passport on 127.0.0.1:" + port
                + ", accounts from " + accounts);
        Thread.currentThread().join();
    }
}
