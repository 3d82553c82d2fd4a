/*
 * Serves both sides of a monitor request. The constructor and toXml build the outgoing "MC" frame,
 * with the client in attribute c. parseXml reads the server's reply, whose r attribute picks the
 * single line shown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Message of type "MC": asks to monitor a client's conversation; the reply's r is "0" on success.
 */
public final class MonitorMessage extends AbstractMessage {

    private String client = null;

    private String replyMode = null;

    public MonitorMessage() {
    }

    public MonitorMessage(final String address, final String messenger, final String client) {
        setAddress(address);
        setMessenger(messenger);
        this.client = client;
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        client = root.getAttributeValue("c");
        // replyMode is set only here, so an instance built locally and never parsed shows the
        // error text.
        replyMode = root.getAttributeValue("r");
    }

    @Override
    public final Document toXml() {
        final Document doc = super.toXml();
        doc.getRootElement().setAttribute("c", client);
        return doc;
    }

    public final String getTypeCode() {
        return "MC";
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        // Only r equal to "0" shows monitorConversationSuccess. Any other value, or no r at all,
        // shows monitorConversationError; for example r="1" gives the error text.
        result.add("0".equals(replyMode) ? helpText.monitorConversationSuccess : helpText.monitorConversationError);
        return result;
    }
}
