/*
 * Incoming BI message that delegates parsing and XML building to AbstractMessage unchanged;
 * toDisplayLines returns null, so callers must handle a null list.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;

public final class InfoMessage extends AbstractMessage {
    
    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
    }

    @Override
    public final Document toXml() {
        return super.toXml();
    }

    public final String getTypeCode() {
        return "BI";
    }

    public final List toDisplayLines() {
        return null;
    }
}
