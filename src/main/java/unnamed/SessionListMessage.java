/*
 * LC message listing active conversations: parsing collects each ClientSession child element, and
 * toDisplayLines turns them into a titled, tab-separated table of staff, client and time taken
 * from the localized help text.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;
import org.jdom.Element;

public final class SessionListMessage extends AbstractMessage {
    private Vector sessions = new Vector();

    public SessionListMessage(final String to, final String from) {
        setAddress(to);
        setMessenger(from);
    }
    
    public SessionListMessage() {
    	
    }

    @Override
    public final String getTypeCode() {
        return "LC";
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        // Elements are appended, so parsing twice into one instance lists each session twice.
        final List l = root.getChildren("ClientSession");
        for (int i = 0; i < l.size(); ++i) {
            final Element each = (Element) l.get(i);
            sessions.add(each);
        }
    }

    @Override
    public final Document toXml() {
        return super.toXml();
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append(helpText.onlineConversation).append("\r\n");
        int count = 0;
        for (Iterator iter = sessions.iterator(); iter.hasNext(); ) {
        	count++;
        	// The column header is written only before the first row, so an empty list shows the
        	// title and then noOnlineConversation instead.
        	if (count == 1) {
        		resultBuffer.append(helpText.sessionListHeader).append("\r\n");
        	}
        	final Element each = (Element)iter.next();
        	resultBuffer.append("\t" + each.getAttributeValue("staff"));
        	resultBuffer.append("\t" + each.getAttributeValue("client"));
            // ct is milliseconds since the epoch, formatted in the JVM default time zone; for
            // example 0 shows as 1970-01-01 00:00:00 in UTC.
            final long cTime = Long.parseLong(each.getAttributeValue("ct"));
            final Date date = new Date(cTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            resultBuffer.append("\t" + formatter.format(date)).append("\r\n");

        }
        if (count == 0) {
        	resultBuffer.append(helpText.noOnlineConversation);
        }
        result.add(resultBuffer.toString());
        return result;
    }
}
