/*
 * Reads the server's "DM" frame into an alert flag, a count and a text. toDisplayLines shows only
 * the text, as one line; the flag and count reach callers through the getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Message of type "DM": stop monitoring a contact, alerting it first when alert is "1".
 */
public final class AlertMessage extends AbstractMessage {

    private boolean alert = false;

    private String count = null;

    private String text = null;

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        // Only the exact value "1" sets the flag. An absent attribute, "0" or "true" all leave it
        // false.
        alert = "1".equals(root.getAttributeValue("alert"));
        count = root.getAttributeValue("count");
        text = root.getAttributeValue("msg");
    }

    public final String getTypeCode() {
        return "DM";
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        result.add(text);
        return result;
    }

    public final boolean isAlert() {
        return alert;
    }

    public final String getCount() {
        return count;
    }
}
