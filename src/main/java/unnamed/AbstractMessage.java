package unnamed;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base of all messages: a root element named by the type code, with the address and messenger
 * attributes where set. The messenger is the message's key.
 */
public abstract class AbstractMessage implements Message {

    /**
     * Null until set or parsed; toXml leaves the attribute out while it is null.
     */
    private String address = null;

    private String messenger = null;

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final void setMessenger(final String messenger) {
        this.messenger = messenger;
    }

    public final String getKey() {
        return messenger;
    }

    public void parseXml(final Document msgData) {
        final Element root = msgData.getRootElement();
        // Null when the attribute is absent, so a parsed message written back also has no address.
        address = root.getAttributeValue("address");
        // An absent messenger reads as empty, which looks up the default help text.
        messenger = root.getAttributeValue("messenger", "");
    }

    /**
     * Subclasses that override this call it first, then add their own attributes to the root it
     * returns.
     */
    public Document toXml() {
        final Element root = new Element(getTypeCode());
        if (address != null) {
            root.setAttribute("address", address);
        }
        if (messenger != null) {
            root.setAttribute("messenger", messenger);
        }
        return new Document(root);
    }
}
