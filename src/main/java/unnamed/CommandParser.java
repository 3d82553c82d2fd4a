package unnamed;

import java.io.UnsupportedEncodingException;

import com.alsara.msn.MsnContact;
import com.alsara.msn.MsnMessenger;

/**
 * Runs a chat line from a contact as a robot command. Requests carry the robot's passport as
 * address and the contact's as messenger, so the server's reply comes back to that contact.
 */
public final class CommandParser {

    private final String text;

    private final MsnMessenger messenger;

    private final MsnContact contact;

    private final Connection connection;

    public CommandParser(final String text, final MsnMessenger messenger,
            final MsnContact contact, final Connection connection) {
        // Trimmed once here, so surrounding spaces never stop a match and every argument is cut
        // from the trimmed text.
        this.text = text.trim();
        this.messenger = messenger;
        this.contact = contact;
        this.connection = connection;
    }

    /**
     * @return true when the text was a command
     */
    public final boolean execute() {
        // The robot's passport goes out as address and the contact's as messenger on every request
        // below.
        final String from = messenger.getPassportID();
        final String to = contact.getPassportID();
        if (text.equals("/help")) {
            try {
                // /help is answered straight over MSN from the help texts, with no request to the
                // server.
                messenger.sendInstantMessage(to, new SimpleReport(to).toDisplayLines());
            } catch (UnsupportedEncodingException e) {
                Log.error(e);
            }
        } else if (text.equals("/staff")) {
            connection.send(new StaffMessage(from, to));
        } else if (text.equals("/con")) {
            connection.send(new SessionListMessage(from, to));
        } else if (text.startsWith("/monitor ")) {
            // 9 is the length of "/monitor ". A bare "/monitor" loses its space to the trim,
            // matches nothing and returns false.
            connection.send(new MonitorMessage(from, to, text.substring(9).trim()));
        } else if (text.equals("/stopmonitor")) {
            connection.send(new MonitorStopReply(from, to));
        } else if (text.startsWith("/search ")) {
            // 8 is the length of "/search ".
            final String args = text.substring(8).trim();
            // A page number alone pages through the contact's last search.
            if (args.matches("\\d+") && contact.getSearchStr() != null) {
                connection.send(new TranscriptReport(from, to, contact.getSearchStr(), args));
            } else {
                connection.send(new SearchResultMessage(from, to, args, contact));
            }
        } else {
            // Anything else, plain chat included, is reported as not a command.
            return false;
        }
        return true;
    }
}
