/*
 * Incoming TalkMsg message: on top of FormattedMessage's parsing it takes owner_nick as the name,
 * dest_nick as the note, the private flag and the msg text, which arrives URL-encoded and is
 * decoded by UrlCodec as utf-8.
 */
package unnamed;

import org.jdom.Document;
import org.jdom.Element;

public final class TalkMessage extends FormattedMessage {
    public final String getTypeCode() {
        return "TalkMsg";
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        setName(root.getAttributeValue("owner_nick"));
        setNote(root.getAttributeValue("dest_nick"));
        final String privateStr
        	= root.getAttributeValue("private");
        // An absent private attribute leaves the flag as it was; any value other than "1" clears
        // it.
        if (privateStr != null) {
            setFlagged(privateStr.equals("1"));
        }
        String detail = root.getAttributeValue("msg");
        detail = UrlCodec.decode(detail, "utf-8");
        setDetail(detail);
    }
}
