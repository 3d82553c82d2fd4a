/*
 * Runs a client's session with a notification server over a line-based command protocol, where
 * each processXXX method handles the incoming command named in it and often replies with the next
 * step. Login runs as a chain: init sends VER, processVER sends CVR, processCVR sends USR TWN I,
 * processUSR fetches a ticket through PassportLogin and sends USR TWN S, and USR OK reports
 * success. After that, the first MSG sends SYN, the SYN reply asks for Shields.xml with GCF, GCF
 * sets the online status with CHG, and the CHG reply publishes the personal message with UUX.
 * Contact, group and presence commands update MsnContact objects held by the MsnMessenger and
 * report to it through its on... callbacks. Chat requests keep the contact's email in pendingChats
 * under the XFR's transaction ID, so that the XFR SB reply, like an RNG invitation, can start a
 * SwitchboardServer on its own thread.
 */
package com.alsara.msn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Log;
import unnamed.UrlCodec;

public class NotificationServer extends AbstractServer
{
    // Automatically reconnect if connection
    // to the NS server is terminated
    private boolean autoConnect = true;
    /**
     * Set by sendSYN after the first SYN so later MSG commands don't send it again; destroy clears
     * it so the next connection syncs once more.
     */
    private boolean synSent = false;
    /**
     * The contact built by the most recent LST; processBPR applies its HSB flag to this object, so
     * a BPR always updates the contact of the LST read before it.
     */
    private MsnContact currentContact;
    /**
     * Numbers switchboard sessions: each XFR SB or RNG names its server SS@n with the current
     * value and then increments it, so the first session is SS@1 and the second SS@2; destroy
     * resets it to 1.
     */
    private int sessionCounter = 1;
    
    /**
     * Maps an XFR transaction ID (boxed Integer) to the email waiting for that switchboard;
     * requestChat fills it, processXFR takes entries out, and destroy empties it.
     */
    private final ConcurrentHashMap pendingChats = new ConcurrentHashMap();

    public NotificationServer(MsnMessenger messenger)
    {
        this(messenger, null);
    }

    public NotificationServer(MsnMessenger messenger, ServerInfo serverInfo)
    {
        // Transaction IDs start at 1 unless a caller passes another start.
        this(messenger, serverInfo, 1);
    }

    public NotificationServer(MsnMessenger messenger, ServerInfo serverInfo, int transactionId)
    {
        super(messenger, serverInfo, transactionId);
        setServerName("NS");
    }
    
    @Override
    protected void destroy()
    {
        // Notifies the messenger first, then clears the per-connection state so the reconnect in
        // run starts fresh: SYN will be sent again, session names restart at SS@1, and chat
        // requests still waiting for XFR replies are dropped.
        getMessenger().onDisconnected();
        synSent = false;
        sessionCounter = 1;
        pendingChats.clear();
    }

    @Override
    public void run()
    {
        // Each pass runs the base class's connection, then waits 10 seconds; autoConnect is tested
        // only after the wait, so a connection always runs at least once, and clearing the flag
        // ends the loop after the current pass and its sleep. An interrupt only cuts the sleep
        // short.
        do
        {
            super.run();
            
            try
            {
                // sleep for 10s then retry connect NS Server
                Thread.sleep(10 * 1000);
            }
            catch (InterruptedException ignored)
            {
            }
        }
        while (this.autoConnect);
    }

    public void setAutoConnect(boolean flag)
    {
        // Read only by the loop test in run.
        this.autoConnect = flag;
    }

    @Override
    protected void init()
    {
        // The transaction counter is reset before VER so each new connection numbers its commands
        // from the start; the server's VER reply reaches processVER.
        resetTransactionID();
        
        OutgoingCommand cmd = new OutgoingCommand("VER");
        markTransactionID(cmd);
        cmd.addArg("MSNP12 MSNP11 MSNP10");
        // Every command built in this class carries its own \r\n inside its arguments (or its
        // name, for OUT), usually at the end of the last one.
        cmd.addArg("CVR0\r\n");
        sendMessage(cmd);
    }

    /**
     * Arg 0 names the list; the remaining args are matched by prefix in any order: N= email, F=
     * URL-decoded display name, C= contact GUID, and absent keys stay null. RL means someone added
     * the owner and only raises onContactAddedMe with a new contact; FL reuses the messenger's
     * contact when it has one, sets name and UUID, then stores it with addContact. Any other list
     * name is parsed and ignored.
     */
    public void processADC(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        String list = cmd.getArg(0);
        String email = null;
        String displayName = null;
        String guid = null;
        
        int count = cmd.getArgCount();
        
        for (int i = 1; i < count; i++)
        {
            String arg = cmd.getArg(i);
            
            if (arg.startsWith("N="))
            {
                email = arg.substring(2);
            }
            else if (arg.startsWith("F="))
            {
                displayName = UrlCodec.decode(arg.substring(2), "UTF-8");
            }
            else if (arg.startsWith("C="))
            {
                guid = arg.substring(2);
            }
        }
        
        if (list.equals("RL"))
        {
            MsnContact contact = new MsnContact(email);
            contact.setDisplayName(displayName);
            getMessenger().onContactAddedMe(contact);
        }
        else if (list.equals("FL"))
        {
            // A GUID that is not in UUID form makes fromString throw IllegalArgumentException
            // before the contact is touched.
            UUID uuid = UUID.fromString(guid);
            MsnContact contact = getMessenger().getContact(email);
            
            if (contact == null)
            {
                contact = new MsnContact(email);
            }
            
            contact.setDisplayName(displayName);
            contact.setUuid(uuid);
            
            getMessenger().addContact(contact);
        }
    }

    public void processBPR(ParsedCommand cmd)
    {
        // Only HSB is handled: value 1 marks currentContact's blog as updated, and any other value
        // leaves it unchanged.
        String type = cmd.getArg(0);
        
        if (type.equals("HSB"))
        {
            int arg = Integer.parseInt(cmd.getArg(1));
            
            if (arg == 1)
            {
                currentContact.setBlogUpdated(true);
            }
        }
    }

    public void processCHG(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        // Builds the XML that UUX publishes; a null or empty personal message gives an empty PSM
        // element.
        StringBuffer sb = new StringBuffer();
        sb.append("<Data><PSM>");
        
        String personalMessage = getMessenger().getOwner().getPersonalMessage();
        
        if ((personalMessage != null) && (personalMessage.length() != 0))
        {
            // & is escaped first so the ampersands added for < and > are not escaped again; for
            // example a<b&c becomes a&lt;b&amp;c, which processUBX turns back.
            sb.append(personalMessage.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        
        sb.append("</PSM>");
        sb.append("<CurrentMedia></CurrentMedia>");
        sb.append("</Data>");
        
        OutgoingCommand command = new OutgoingCommand("UUX");
        markTransactionID(command);
        
        // The length argument counts UTF-8 bytes, not chars: a message of one é is one char but
        // two bytes, so the size is one more than the string length.
        int size = sb.toString().getBytes("UTF-8").length;
        command.addIntArg(size);
        // The XML payload follows the length on the next line, inside the same argument.
        command.addArg("\r\n" + sb.toString());
        sendMessage(command);
    }

    public void processCHL(ParsedCommand cmd)
    {
        // The challenge is trimmed before hashing, so trailing whitespace or line ends on it don't
        // change the checksum that QRY returns; processQRY logs the server's acceptance.
        String challenge = cmd.getArg(0);
        challenge = challenge.trim();

        String checksum = ChecksumUtil.checksum(challenge);
        OutgoingCommand command = new OutgoingCommand("QRY");
        
        markTransactionID(command);
        command.addArg("PROD0101{0RM?UBW");
        // The declared payload length is fixed at 32, so the checksum sent after it must be
        // exactly 32 characters.
        command.addArg("32\r\n".concat(checksum));
        sendMessage(command);
    }

    public void processCVR(ParsedCommand cmd)
    {
        OutgoingCommand command = new OutgoingCommand("USR");
        markTransactionID(command);
        command.addArg("TWN");
        command.addArg("I");
        command.addArg(getMessenger().getPassportID() + "\r\n");
        sendMessage(command);
    }

    public void processFLN(ParsedCommand cmd)
    {
        String email = cmd.getArg(0);
        // The messenger is given only the email; lookup of the contact is left to it.
        getMessenger().onContactOffline(email);
    }

    public void processGCF(ParsedCommand cmd) throws IOException, NoSuchAlgorithmException
    {
        // Arg 1 is the payload length.
        String lengthArg = cmd.getArg(1);
        int length = Integer.parseInt(lengthArg);
        
        // ignore the data from this response
        readWithLength(length);
        
        // The body must be read before anything else, or its bytes would be taken as the next
        // commands; the online status is set only after it has been read.
        sendCHG();
    }

    public void processILN(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        // Args are status, email, URL-encoded nick, numeric client version and URL-encoded object
        // descriptor; NLN uses the same layout.
        String status = cmd.getArg(0);
        String email = cmd.getArg(1);
        
        String nick = URLDecoder.decode(cmd.getArg(2), "UTF-8");
        // A non-numeric version makes parseLong throw NumberFormatException before the contact is
        // looked up.
        long clientVersion = Long.parseLong(cmd.getArg(3));
        String msnObject = URLDecoder.decode(cmd.getArg(4), "UTF-8");

        // The contact must already be in the messenger's list (normally from LST), since its
        // fields are updated in place before onContactAlreadyOnline.
        MsnContact contact = getMessenger().getContact(email);
        
        contact.setStatus(status);
        contact.setDisplayName(nick);
        contact.setClientVersion(clientVersion);
        contact.setMsnObj(msnObject);
        
        getMessenger().onContactAlreadyOnline(contact);
    }

    public void processLSG(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        String encodedName = cmd.getArg(0);
        // Arg 0 is the URL-encoded group name and arg 1 its GUID, which must parse as a UUID.
        String name = URLDecoder.decode(encodedName, "UTF-8");
        String guid = cmd.getArg(1);
        UUID uuid = UUID.fromString(guid);
        
        GroupInfo group = new GroupInfo(name, uuid);
        getMessenger().onExistingGroup(group);
    }

    public void processLST(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        String email = null;
        String displayName = null;
        UUID uuid = null;
        
        int count = cmd.getArgCount();
        
        // Unlike processADC this scans from arg 0 with separate ifs, so a repeated key keeps its
        // last value; a missing C= leaves the UUID null, which requestRemove checks before sending
        // the FL removal.
        for (int i = 0; i < count; i++)
        {
            String argument = cmd.getArg(i);
            
            if (argument.startsWith("N="))
            {
                email = argument.substring(2);
            }
            if (argument.startsWith("F="))
            {
                displayName = URLDecoder.decode(argument.substring(2), "UTF-8");
            }
            if (argument.startsWith("C="))
            {
                uuid = UUID.fromString(argument.substring(2));
            }
        }
        
        // Replacing currentContact makes the BPR lines that follow apply to this contact.
        currentContact = new MsnContact(email);
        currentContact.setDisplayName(displayName);
        currentContact.setUuid(uuid);
        
        getMessenger().onContactListAdd(currentContact);
    }

    public void processMSG(ParsedCommand cmd) throws IOException
    {
        // Arg 2 is the length of the message body.
        String lengthArg = cmd.getArg(2);
        int length = Integer.parseInt(lengthArg);
        
        // ignore the data from this response
        readWithLength(length);
        
        sendSYN();
    }

    public void processNLN(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        String status = cmd.getArg(0);
        String email = cmd.getArg(1);
        
        String displayName = URLDecoder.decode(cmd.getArg(2), "UTF-8");
        long clientVersion = Long.parseLong(cmd.getArg(3));
        String msnObj = URLDecoder.decode(cmd.getArg(4), "UTF-8");
        
        // The contact must already be in the messenger's list, as in processILN.
        MsnContact contact = getMessenger().getContact(email);
        
        // An exception from setStatus is only logged, so name, version and object are still
        // updated and onContactOnline still fires.
        try
        {
            contact.setStatus(status);
        }
        catch (Exception e)
        {
            Log.warn(e);
        }
        
        contact.setDisplayName(displayName);
        contact.setClientVersion(clientVersion);
        contact.setMsnObj(msnObj);
        
        getMessenger().onContactOnline(contact);
    }

    public void processOUT(ParsedCommand cmd)
    {
        // A bare OUT carries no reason.
        String reason = cmd.getArgCount() > 0 ? cmd.getArg(0) : "";
        
        // OTH is matched ignoring case and only logged; any other reason, or none, is ignored
        // here.
        if (reason.equalsIgnoreCase("OTH"))
        {
            Log.error("The bot has been logged in somewhere else!");
        }
    }

    public void processPRP(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        String type = cmd.getArg(0);
        
        // MFN carries the owner's display name as the server holds it. With no local name the
        // server's is adopted; if the local one differs, the local one wins and is sent back
        // URL-encoded with PRP MFN; equal names need nothing. MBE and WWE are accepted and
        // ignored.
        if (type.equals("MFN"))
        {
            MsnContact owner = getMessenger().getOwner();
            String arg = cmd.getArg(1);
            
            String serverNick = URLDecoder.decode(arg, "UTF-8");
            String currentNick = owner.getDisplayName();
            
            if (currentNick == null)
            {
                owner.setDisplayName(serverNick);
            }
            else if (!serverNick.equals(currentNick))
            {
                OutgoingCommand command = new OutgoingCommand("PRP");
                markTransactionID(command);
                command.addArg("MFN");

                try
                {
                    String message = String.format("%s\r\n", UrlCodec.encode(currentNick, "UTF-8"));
                    command.addArg(message);
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.error(e);
                }
                
                sendMessage(command);
            }
        }
        else if (type.equals("MBE"))
        {
        }
        else if (type.equals("WWE"))
        {
        }
    }

    public void processQRY(ParsedCommand cmd)
    {
        Log.info("Challenge succeeded");
    }
    
    public void processREM(ParsedCommand cmd)
    {
        String type = cmd.getArg(0);
        String email = cmd.getArg(1);
        
        // Only RL removals, where someone dropped the owner, reach the messenger; removals from
        // other lists, such as those requestRemove causes, are ignored.
        if (type.equals("RL"))
        {
            MsnContact contact = new MsnContact(email);
            getMessenger().onContactRemovedMe(contact);
        }
    }
    
    public void processRNG(ParsedCommand cmd) throws UnsupportedEncodingException, MalformedURLException
    {
        // An invitation to join someone else's switchboard: arg 0 is the session ID, arg 1 the
        // host:port, arg 3 the cookie and arg 5 a URL-encoded user name.
        String sessionID = cmd.getArg(0);

        ServerInfo serverInfo = parseHostPort(cmd.getArg(1));
        
        String cookie = cmd.getArg(3);
        
        String userName = URLDecoder.decode(cmd.getArg(5), "UTF-8");
        
        // The server is not marked host, so its init answers with ANS using this session ID and
        // cookie instead of sending USR.
        SwitchboardServer sbs = new SwitchboardServer(getMessenger(), serverInfo);
        sbs.setSessionID(sessionID);
        sbs.setCookie(cookie);
        sbs.setServerName("SS@" + Integer.toString(sessionCounter++));
        
        Thread thread = new Thread(sbs);
        thread.setName(sbs.getServerName());
        // The thread is started before onSessionStarted, so the session may already be connecting
        // when the messenger hears of it.
        thread.start();
        
        getMessenger().onSessionStarted(sbs);
    }
    
    public void processSBS(ParsedCommand cmd)
    {
    }
    
    public void processSYN(ParsedCommand cmd)
    {
        String lengthArg = cmd.getArg(2);
        int length = Integer.parseInt(lengthArg);
        
        // The SYN reply leads to a request for Shields.xml; processGCF then reads and skips its
        // body and sends CHG.
        OutgoingCommand command = new OutgoingCommand("GCF");
        markTransactionID(command);
        command.addArg("Shields.xml\r\n");
        sendMessage(command);
    }
    
    public void processUBX(ParsedCommand cmd) throws IOException
    {
        // Arg 0 is the contact's email and arg 1 the byte length of the XML body that follows.
        String email = cmd.getArg(0);
        String lengthArg = cmd.getArg(1);
        int length = Integer.parseInt(lengthArg);

        // For example a body of <Data><PSM>hi &amp; bye</PSM></Data> gives the personal message hi
        // & bye.
        String data = readWithLength(length);
        
        // The +5 skips "<PSM>". If the tag is missing (or written as <PSM/>), indexOf returns -1,
        // start becomes 4, and the message is empty.
        int start = data.indexOf("<PSM>") + 5;
        String psm = start == 4 ? "" : data.substring(start, data.indexOf("</PSM>", start));
        // The XML escapes that processCHG writes are undone.
        psm = psm.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        
        // The contact must already be in the messenger's list.
        MsnContact contact = getMessenger().getContact(email);

        contact.setPersonalMessage(psm);
    }
    
    public void processUSR(ParsedCommand cmd)
    {
        String type = cmd.getArg(0);
        
        // Arg 2 is passed with the account ID and password to PassportLogin, whose ticket is sent
        // back as USR TWN S; a login error code goes to onLoginFailed and is logged, and nothing
        // is sent.
        if (type.equals("TWN"))
        {
            String result = cmd.getArg(2);
            
            PassportLogin login = new PassportLogin(getMessenger().getPassportID(), getMessenger().getPassword(), result);
            
            try
            {
                String credentials = login.fetchAuthTicket();
                OutgoingCommand command = new OutgoingCommand("USR");
                markTransactionID(command);
                command.addArg("TWN");
                command.addArg("S");
                command.addArg(credentials);
                // Here the line ending is an argument of its own rather than appended to the
                // ticket.
                command.addArg("\r\n");
                sendMessage(command);
            }
            catch (ErrorCodeException e)
            {
                getMessenger().onLoginFailed(e.getCode());
                Log.error(e.getMessage());
            }
            
            // Returning keeps a TWN reply from reaching the OK check below.
            return;
        }

        if (type.equals("OK"))
        {
            // Arg 1 is the email the server signed in.
            String email = cmd.getArg(1);
            getMessenger().onLoginSucceed(email);
            Log.info("Login succeeded!");
        }
    }
    
    public void processUUX(ParsedCommand cmd)
    {
    }

    public void processVER(ParsedCommand cmd)
    {
        // Answers the version reply with CVR: a fixed client and system description plus the
        // account ID; the server's CVR reply goes to processCVR.
        OutgoingCommand command = new OutgoingCommand("CVR");
        markTransactionID(command);
        command.addArg("0x0804 winnt 5.1 i386 MSNMSGR 7.5.0299 msmsgs");
        command.addArg(getMessenger().getPassportID() + "\r\n");
        sendMessage(command);
    }
    
    public void processXFR(ParsedCommand cmd) throws IOException
    {
        // Arg 0 is the transfer type and arg 1 the host:port of the target server.
        String type = cmd.getArg(0);
        ServerInfo serverInfo = parseHostPort(cmd.getArg(1));
        
        if (type.equals("NS"))
        {
            // NS is a redirect during login: the new server info is stored before setUp is called.
            setServerInfo(serverInfo);
            setUp();
        }
        else if (type.equals("SB"))
        {
            String cookie = cmd.getArg(3);
            
            SwitchboardServer sbs = new SwitchboardServer(getMessenger(), serverInfo);
            sbs.setCookie(cookie);
            sbs.setIsHost();
            sbs.setServerName("SS@" + Integer.toString(sessionCounter++));
            
            // Takes the email stored by requestChat under this XFR's transaction ID, so a later
            // chat with the same contact can ask for a switchboard again.
            String contact = (String) pendingChats.remove(new Integer(cmd.getTransactionId()));
            sbs.addContactToCall(contact);
            
            Thread thread = new Thread(sbs);
            thread.setName(sbs.getServerName());
            thread.start();
            
            getMessenger().onSessionStarted(sbs);
        }
    }
    
    public void process210(ParsedCommand cmd)
    {
        // Reports that the contact list is full; no command is sent in reply.
        getMessenger().onContactListFull();
    }
    
    public void requestAdd(String email)
    {
        // Two commands with separate transaction IDs: AL first, then FL with the email also used
        // as the friendly name; the server's ADC FL reply goes to processADC, which stores the
        // contact.
        OutgoingCommand command = new OutgoingCommand("ADC");
        markTransactionID(command);
        command.addArg("AL");
        command.addArg(String.format("N=%s\r\n", email));
        sendMessage(command);
        
        OutgoingCommand command2 = new OutgoingCommand("ADC");
        markTransactionID(command2);
        command2.addArg("FL");
        command2.addArg(String.format("N=%s F=%s\r\n", email, email));
        sendMessage(command2);
    }

    public void requestRemove(MsnContact contact)
    {
        // The FL removal needs the contact's UUID (from ADC or LST), so it is sent only when one
        // is known; the AL removal goes by the email and is always sent.
        UUID uuid = contact.getUuid();
        
        if (uuid != null)
        {
            OutgoingCommand command = new OutgoingCommand("REM");
            markTransactionID(command);
            command.addArg("FL");
            command.addArg(String.format("%s\r\n", uuid.toString()));
            sendMessage(command);
        }
        
        OutgoingCommand command2 = new OutgoingCommand("REM");
        markTransactionID(command2);
        command2.addArg("AL");
        command2.addArg(String.format("%s\r\n", contact.getPassportID()));
        sendMessage(command2);
    }
    
    public void requestChat(String email)
    {
        // The map is keyed by transaction ID, so the email is looked for among its values; an
        // XFR already on its way for this contact is not sent again.
        if (!pendingChats.containsValue(email))
        {
            // No XFR is sent when one for this email is still waiting; the email is handed to the
            // switchboard in processXFR.
            OutgoingCommand command = new OutgoingCommand("XFR");
            markTransactionID(command);
            command.addArg("SB\r\n");
            // Stored before sending, so the reply always finds the email.
            pendingChats.put(new Integer(command.getTransactionId()), email);
            sendMessage(command);
        }
    }
    
    public void logout()
    {
        // OUT is sent without a transaction ID, so its line ending is part of the command name.
        OutgoingCommand command = new OutgoingCommand("OUT\r\n");
        sendMessage(command);
    }

    private void sendCHG() throws IOException, NoSuchAlgorithmException
    {
        // Sets the status NLN with a fixed capability number; with a display picture a URL-encoded
        // msnobj descriptor of the file follows. A missing picture file throws
        // FileNotFoundException and nothing is sent.
        OutgoingCommand command = new OutgoingCommand("CHG");
        markTransactionID(command);
        command.addArg("NLN");
        
        String picture = getMessenger().getDisplayPicture();
        
        if ((picture == null) || (picture.equals("")))
        {
            command.addArg("1342488620" + "\r\n");
        }
        else
        {
            // No line ending here because the descriptor follows as the last argument.
            command.addArg("1342488620");
            
            final String email = getMessenger().getPassportID();
            final String datatype = "3";
            
            final File file = new File(picture);
            
            if (!file.exists())
            {
                throw new FileNotFoundException(picture);
            }
            
            // ProfileInfo carries the descriptor fields: email as Creator, the personal-message
            // field the Type value 3, the nickname field the file name as Location, the status
            // field the byte size, the client-id field SHA1D and the language field SHA1C.
            final ProfileInfo info = new ProfileInfo();
            info.setEmail(email);
            info.setPersonalMessage(datatype);
            info.setNickname(file.getName());
            
            FileInputStream inputStream = new FileInputStream(file);
            final int size = inputStream.available();
            byte bytes[] = new byte[size];
            
            inputStream.read(bytes, 0, size);
            inputStream.close();
            
            info.setStatus(size);
            
            final MessageDigest mdigest = MessageDigest.getInstance("SHA1");
            // SHA1D is the Base64 SHA-1 digest of the whole file.
            byte digest[] = mdigest.digest(bytes);
            info.setClientId(new String(Base64.encode(digest)));

            StringBuffer data = new StringBuffer();
            
            data.append("Creator");
            data.append(info.getEmail());
            data.append("Size");
            data.append(info.getStatus());
            data.append("Type");
            data.append(info.getPersonalMessage());
            data.append("Location");
            data.append(info.getNickname());
            data.append("FriendlyAAA=SHA1D");
            data.append(info.getClientId());
            
            // digest() resets the MessageDigest, so reusing it gives a fresh hash of this string
            // alone.
            digest = mdigest.digest(data.toString().getBytes());
            info.setLanguage(new String(Base64.encode(digest)));
            
            StringBuffer xmlData = new StringBuffer();

            xmlData.append("<msnobj Creator=\"");
            xmlData.append(info.getEmail());
            xmlData.append("\" Size=\"");
            xmlData.append(info.getStatus());
            xmlData.append("\" Type=\"");
            xmlData.append(info.getPersonalMessage());
            xmlData.append("\" Location=\"");
            xmlData.append(info.getNickname());
            xmlData.append("\" Friendly=\"AAA=\" SHA1D=\"");
            xmlData.append(info.getClientId());
            xmlData.append("\" SHA1C=\"");
            xmlData.append(info.getLanguage());
            xmlData.append("\"/>");
            
            // URL-encoding keeps the quoted, spaced XML within a single argument.
            String encodedData = UrlCodec.encode(xmlData.toString(), "UTF-8");
            command.addArg(encodedData + "\r\n");
        }
        
        sendMessage(command);
    }

    private void sendSYN()
    {
        // SYN is sent with 0 0; the flag stays set until destroy, so only the first MSG of each
        // connection triggers it.
        if (!synSent)
        {
            OutgoingCommand command = new OutgoingCommand("SYN");
            markTransactionID(command);
            command.addArg("0 0\r\n");
            sendMessage(command);
            
            // We only need to send SYN once.
            synSent = true;
        }
    }
}
