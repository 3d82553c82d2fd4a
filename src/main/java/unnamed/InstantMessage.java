/*
 * Outgoing IM message: to the XML from FormattedMessage it adds the name as both owner attributes,
 * an optional dest_nick, an optional p flag, the text as msg and a fixed t of "0".
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Outgoing instant message; note and flagged are ignored and the base is built with no note and
 * flagged false.
 */
public final class InstantMessage extends FormattedMessage {

	public InstantMessage(final String address, final String messenger,
			final String name, final String note, final String detail,
			final boolean flagged) {
		super(address, messenger, name, null, detail, false);
	}

	@Override
	public final String getTypeCode() {
		return "IM";
	}
	
	@Override
	public final Document toXml() {
	    final Document doc = super.toXml();
	    final Element root = doc.getRootElement();
	    root.setAttribute("owner_uid", getName());
	    root.setAttribute("owner_nick", getName());
	    if (getNote() != null) {
		    root.setAttribute("dest_nick", getNote());
	    }
	    // p is written only when flagged, so it is either absent or "1".
	    if (isFlagged()) {
		    root.setAttribute("p", isFlagged() ? "1" : "0");
	    }
		root.setAttribute("msg", getDetail());
		root.setAttribute("t", "0");
		return doc;
	}

	@Override
	public final List toDisplayLines() {
		return null;
	}

}
