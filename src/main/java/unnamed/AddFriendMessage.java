/*
 * Incoming ADDF message that MessageDecoder creates; parsing goes through AbstractMessage, and
 * toDisplayLines returns null rather than a list, so callers must handle null.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class AddFriendMessage extends AbstractMessage {

    public AddFriendMessage () {
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        final String message = root.getAttributeValue("msg");
        final String detUrl = root.getAttributeValue("a");
    }

    public final String getTypeCode() {
        return "ADDF";
    }

    public final List toDisplayLines() {
        return null;
    }
}
