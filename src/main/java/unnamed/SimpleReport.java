/*
 * Builds a fixed help report that carries only a messenger and adds nothing to the XML handling
 * inherited from AbstractMessage. Its display output is a single CRLF-separated string whose lines
 * all come from the HelpText loaded for this message's key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;
import org.jdom.Document;

public final class SimpleReport extends AbstractMessage
{
    /**
     * Returns null rather than a code, so this report declares no type code of its own.
     */
    public final String getTypeCode()
    {
        return null;
    }


    public SimpleReport(final String pMessenger)
    {
        setMessenger(pMessenger);
    }


    @Override
    public final void parseXml(final Document pDoc)
    {
        super.parseXml(pDoc);
    }


    @Override
    public final Document toXml()
    {
        return super.toXml();
    }


    public final List toDisplayLines()
    {
        final List l = new ArrayList();
        // The help text is chosen through the property looked up for getKey(), so the wording
        // changes with that key's setting.
        final HelpText ht = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer sb = new StringBuffer();

        sb.append(ht.helpCommandHead1).append("\r\n");
        sb.append(ht.helpCommandHead2).append("\r\n");
        sb.append(ht.helpCommand).append("\r\n");
        sb.append(ht.helpOnlineStaff).append("\r\n");
        sb.append(ht.helpOnlineConversation).append("\r\n");
        sb.append(ht.monitorConversationHelp).append("\r\n");
        sb.append(ht.stopMonitorHelp).append("\r\n");
        // Blank line separates the tail from the body; the URL line is trimmed and joined with one
        // space.
        sb.append("\r\n").append(ht.helpCommandTail);
        sb.append(" " + ht.liveHelpUrl.trim());

        // The whole report goes in as one string, so the returned list always holds exactly one
        // element.
        l.add(sb.toString());
        return(l);
    }
}
