/*
 * DMC message reporting the result of stopping a conversation monitor, built with to and from for
 * sending or filled from the r and c attributes on receipt.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

import org.jdom.Document;
import org.jdom.Element;

public final class MonitorStopReply extends AbstractMessage {
	/**
	 * Defaults to "1", so a reply that was never parsed displays as an error.
	 */
	private String replyMode = "1";
	
	private String clientName = "";
	
    public MonitorStopReply(final String to, final String from) {
        setAddress(to);
        setMessenger(from);
    }
    
    public MonitorStopReply() {
    	
    }	

    @Override
    public final String getTypeCode() {
        return "DMC";
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        clientName = root.getAttributeValue("c");
        // The r attribute must be present; trimming lets a padded value such as " 0 " count as
        // success.
        replyMode = root.getAttributeValue("r").trim();
    }

    @Override
    public final Document toXml() {
        return super.toXml();
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        // The help-text set comes from the language key that PropertyLookup returns for this
        // message's key.
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer resultBuffer = new StringBuffer();

        /**
         replyMode
        '0':成功,1:失败
		*/
		if (replyMode.equals("0")) {
		    resultBuffer.append(clientName + " ");
		    resultBuffer.append(helpText.dismonitorConversationSuccess).append("\r\n");

		} else {
		    resultBuffer.append(helpText.dismonitorConversationError).append("\r\n");		    
		}
        result.add(resultBuffer.toString());
        return result;
    }
}
