/*
 * Runs one chat session on a switchboard server for the MsnMessenger. A session opened by the
 * owner is marked host: init sends USR with the account ID and cookie, and the USR reply sends CAL
 * to each queued contact; a session joined by invitation answers instead with ANS, the cookie and
 * the session ID. JOI and IRO add participants and notify the messenger, BYE removes them and
 * makes the session inactive once none remain, and MSG bodies are parsed into MsnMessage and
 * routed by type. destroy tells the messenger the session has stopped.
 */
package com.alsara.msn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SwitchboardServer extends AbstractServer
{
    /**
     * A random ID made per instance and returned by getID, separate from the server's session ID.
     */
    private final UUID uuid;
    private String sessionID;
    private String cookie;
    private boolean isHost = false;
    /**
     * Participants now in the session: added on JOI and IRO, removed on BYE; duplicates are not
     * checked here.
     */
    private final ArrayList contacts = new ArrayList();
    /**
     * Emails to call once USR is answered; addContactToCall keeps each email once.
     */
    private final ArrayList contactsToCall = new ArrayList();
    
    public SwitchboardServer(MsnMessenger messenger, ServerInfo serverInfo)
    {
        super(messenger, serverInfo, 1);
        
        this.uuid = UUID.randomUUID();
        setServerName("SS");
    }
    
    @Override
    protected void init()
    {
        // isHost, the cookie and (for ANS) the session ID must be set before init runs, since both
        // commands read them then.
        if (isHost)
        {
            sendUSR();
        }
        else
        {
            answerCall();
        }
    }
    
    @Override
    protected void destroy()
    {
        getMessenger().onSessionStopped(this);
    }

    public void setIsHost()
    {
        this.isHost = true;
    }

    public void setCookie(String value)
    {
        this.cookie = value;
    }

    public void setSessionID(String value)
    {
        this.sessionID = value;
    }
    
    public String getSessionID()
    {
        return sessionID;
    }

    public UUID getID()
    {
        return this.uuid;
    }

    public void addContactToCall(String email)
    {
        if (!contactsToCall.contains(email))
        {
            contactsToCall.add(email);
        }
    }
    
    public void callContact(String email)
    {
        // Anyone already among the participants is skipped; the CAL reply is ignored and the
        // contact's arrival comes later as JOI.
        if (!isContactInSession(email))
        {
            OutgoingCommand command = new OutgoingCommand("CAL");
            markTransactionID(command);
            command.addArg(email + "\r\n");
            sendMessage(command);
        }
    }

    public MsnContact[] getContacts()
    {
        // Returns a new array, so callers cannot change the participant list through it.
        return (MsnContact[]) this.contacts.toArray(new MsnContact[0]);
    }
    
    public void sendInstantMessage(MsnMessage message) throws UnsupportedEncodingException
    {
        OutgoingCommand command = new OutgoingCommand("MSG");
        markTransactionID(command);
        command.addArg("N");

        // The length argument is the byte count of toBytes, and the body follows after CRLF in the
        // same argument; a 12-byte message gives 12, CRLF, then the body, so the bytes must decode
        // as UTF-8 back to the same length.
        byte bytes[] = message.toBytes();
        
        StringBuffer data = new StringBuffer();
        data.append(Integer.toString(bytes.length));
        data.append("\r\n");
        data.append(new String(bytes, "UTF-8"));
        
        command.addArg(data.toString());
        sendMessage(command);
    }

    public void processCAL(ParsedCommand cmd)
    {
        // The response to CAL is ignored; contacts that join
        // the session are handled by processJOI.
    }

    public void processUSR(ParsedCommand cmd)
    {
        // The queue is not cleared, so a second USR reply would call the same contacts again;
        // callContact skips those already present.
        for (String s : ((ArrayList<String>) this.contactsToCall))
        {
            callContact(s);
        }
    }

    public void processJOI(ParsedCommand cmd)
    {
        // Arg 0 is the joining email and arg 1 its display name.
        String email = cmd.getArg(0);

        addContact(email, cmd.getArg(1));
        
        MsnMessenger messenger = getMessenger();
        // The messenger gets its own list entry for the email, not the object added to contacts.
        messenger.onContactJoinedSession(this, messenger.getContact(email));
    }

    public void processIRO(ParsedCommand cmd) throws UnsupportedEncodingException
    {
        // Arg 2 is a participant's email and arg 3 its URL-encoded name; IRO lists those already
        // present when joining.
        int current = Integer.parseInt(cmd.getArg(0));
        int total = Integer.parseInt(cmd.getArg(1));
        
        String email = cmd.getArg(2);
        addContact(email, URLDecoder.decode(cmd.getArg(3), "UTF-8"));
        
        MsnMessenger messenger = getMessenger();
        messenger.onContactJoinedSession(this, messenger.getContact(email));
    }

    public void processMSG(ParsedCommand cmd) throws IOException
    {
        // Arg 0 is the sender's email and arg 2 the byte length of the body.
        String email = cmd.getArg(0);
        // ignore the nick
        String displayName = URLDecoder.decode(cmd.getArg(1), "UTF-8");
        
        MsnContact contact = getMessenger().getContact(email);
        
        String lengthArg = cmd.getArg(2);
        int length = Integer.parseInt(lengthArg);
        
        // The whole body is read before parsing so the stream stays aligned for the next command.
        String data = readWithLength(length);
        
        MsnMessage message = new MsnMessage();
        message.parseHeaders(data);

        // Other types are dropped; p2p messages explicitly return without action.
        switch (message.getType())
        {
            case MsnMessage.TYPE_MESSAGE :
            {
                getMessenger().onInstantMessage(this, contact, message);
                return;
            }
            case MsnMessage.TYPE_TYPING_USER :
            {
                String userName = message.getHeader("TypingUser");
                getMessenger().onContactTyping(this, contact, userName);
                return;
            }
            case MsnMessage.TYPE_P2P :
            {
                return;
            }
            case MsnMessage.TYPE_NUDGE :
            {
                getMessenger().onContactNudge(contact);
                return;
            }
            default :
            {
            }
        }
    }

    public void processBYE(ParsedCommand cmd)
    {
        // Removes the leaving participant before the messenger hears of it, so a session left
        // empty is already inactive then.
        String email = cmd.getArg(0);
        
        removeContact(email);
        getMessenger().onContactLeftSession(this, email);
    }

    private void sendUSR()
    {
        OutgoingCommand command = new OutgoingCommand("USR");
        markTransactionID(command);
        command.addArg(getMessenger().getPassportID());
        // USR, sent by the host, gives the account ID and cookie; no session ID is needed.
        command.addArg(cookie + "\r\n");
        sendMessage(command);
    }

    private void answerCall()
    {
        OutgoingCommand command = new OutgoingCommand("ANS");
        markTransactionID(command);
        command.addArg(getMessenger().getPassportID());
        command.addArg(cookie);
        // ANS, sent when invited, needs the cookie and the session ID from the RNG.
        command.addArg(sessionID + "\r\n");
        sendMessage(command);
    }

    private boolean isContactInSession(String email)
    {
        for (Iterator it = contacts.iterator(); it.hasNext(); )
        {
            MsnContact contact = (MsnContact) it.next();
            
            // Participants are matched by passport ID with equals, so case matters.
            if (email.equals(contact.getPassportID()))
            {
                return true;
            }
        }
        return false;
    }

    private void addContact(String email, String displayName)
    {
        // The messenger's own MsnContact is reused when present, keeping its stored display name;
        // the name from the command is used only for a new contact.
        MsnContact contact = getMessenger().getContact(email);

        if (contact == null)
        {
            contact = new MsnContact(email);
            contact.setDisplayName(displayName);
        }
        
        contacts.add(contact);
    }

    private void removeContact(String email)
    {
        // The first participant whose passport ID equals the email is removed by its index.
        int index = 0;
        
        for (Iterator it = contacts.iterator(); it.hasNext(); )
        {
            MsnContact contact = (MsnContact) it.next();
            
            if (contact.getPassportID().equals(email))
            {
                break;
            }
            
            index++;
        }

        contacts.remove(index);

        if (contacts.isEmpty())
        {
            // When the last participant leaves, setActive(false) ends the session.
            setActive(false);
        }
    }
}
