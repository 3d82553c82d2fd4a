/*
 * Reads one line of a monitored conversation from an "MT" frame, the speaker's owner_nick and the
 * msg text, and shows them as one line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Message of type "MT": one line of a monitored conversation.
 */
public final class TextMessage extends AbstractMessage {

    private String nick = null;

    private String text = null;

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        nick = root.getAttributeValue("owner_nick");
        text = root.getAttributeValue("msg");
    }

    public final String getTypeCode() {
        return "MT";
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        // No space is added between the middle text and the message, so monitorConversationMiddle
        // must carry any trailing space. For example, nick "guest1", middle "says: " and msg
        // "where is my order" give "guest1 says: where is my order".
        result.add(nick + " " + helpText.monitorConversationMiddle + text);
        return result;
    }
}
