/*
 * Outgoing DS message that carries only a sender and leaves XML work to AbstractMessage.
 * toDisplayLines returns one empty string, yet still calls loadHelpText, which needs the message's
 * language key registered and refreshes the shared HelpText.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;

public final class StatusMessage extends AbstractMessage {
    public StatusMessage(final String from) {
        setMessenger(from);
    }

    @Override
    public final String getTypeCode() {
        return "DS";
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
    }

    @Override
    public final Document toXml() {
        return super.toXml();
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer resultBuffer = new StringBuffer(); 
        result.add(resultBuffer.toString());
        return result;
    }
}
