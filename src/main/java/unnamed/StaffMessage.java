/*
 * Asks the server for the online staff and reads the reply. parseXml collects the name attribute
 * of each Staff child. toDisplayLines puts the onlineStaff heading and then each name on its own
 * CRLF-separated line, all in one list entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Message of type "S": asks for the online staff; the reply lists them as Staff children.
 */
public final class StaffMessage extends AbstractMessage {

    private final List names = new ArrayList();

    public StaffMessage() {
    }

    public StaffMessage(final String address, final String messenger) {
        setAddress(address);
        setMessenger(messenger);
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final List l = msgData.getRootElement().getChildren("Staff");
        // The final names list is never cleared, so calling parseXml twice on one instance adds
        // the second reply's names to the first's.
        for (int i = 0; i < l.size(); ++i) {
            // A Staff child without a name attribute adds null, which is later shown as "null".
            names.add(((Element) l.get(i)).getAttributeValue("name"));
        }
    }

    public final String getTypeCode() {
        return "S";
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append(helpText.onlineStaff);
        for (int i = 0; i < names.size(); ++i) {
            resultBuffer.append("\r\n").append(names.get(i));
        }
        // With no names, the heading is followed by one CRLF and the noOnlineStaff text. The
        // result is still a single string, so the contact gets one message.
        if (names.isEmpty()) {
            resultBuffer.append("\r\n").append(helpText.noOnlineStaff);
        }
        result.add(resultBuffer.toString());
        return result;
    }
}
