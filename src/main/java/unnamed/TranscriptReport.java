/*
 * Models a transcript search. The four-argument constructor fills the request fields that toXml
 * writes as the s, p and np attributes. parseXml reads a reply's group, port, host, page,
 * messenger and the t children of its Search element. toDisplayLines turns those parsed results
 * into a page header, then one tab-separated summary line and one transcript URL per result, all
 * joined into a single string. Because searchTerms starts null, toDisplayLines needs parseXml to
 * have run first on the same instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;
import org.jdom.Document;
import org.jdom.Element;

public final class TranscriptReport extends AbstractMessage
{
    private String session = "";
    private String group = "";
    private String port = "";
    private String host = "";
    private String page = "";
    private List searchTerms = null;
    private String transcriptMessenger = "";


    public TranscriptReport(final String pAddress, final String pMessenger, final String pSession, final String pPage)
    {
        setAddress(pAddress);
        setMessenger(pMessenger);

        session = pSession;
        page = pPage;
    }


    /**
     * No-argument form for instances whose fields are filled later by parseXml.
     */
    public TranscriptReport()
    {
    }


    public final String getTypeCode()
    {
        return("BSD");
    }


    @Override
    public final void parseXml(final Document pDoc)
    {
        super.parseXml(pDoc);

        final Element e = pDoc.getRootElement();

        // getAttributeValue returns null for a missing attribute, and a null here is later
        // concatenated as the text null into each transcript URL.
        group = e.getAttributeValue("g");
        port = e.getAttributeValue("p");
        // "*" stands for the local machine
        if (e.getAttributeValue("sa").equals("*"))
        {
            host = "127.0.0.1";
        }
        else
        {
            host = e.getAttributeValue("sa");
        }
        page = e.getAttributeValue("pg");
        final Element searchE = e.getChild("Search");
        // Keeps JDOM's live child list of t elements, so the results stay tied to pDoc rather than
        // being copied.
        searchTerms = searchE.getChildren("t");

        transcriptMessenger = e.getAttributeValue("msgr");
    }


    @Override
    public final Document toXml()
    {
        final Document doc = super.toXml();

        doc.getRootElement().setAttribute("s", session);
        // Appending an empty string turns a null page into the text null, so the attribute is
        // still set.
        doc.getRootElement().setAttribute("p", page + "");
        // np is always the fixed string 5, whatever the constructor received.
        doc.getRootElement().setAttribute("np", "5");

        return(doc);
    }


    public final List toDisplayLines()
    {
        Element t = null;
        String sessionId = null;
        String parentSessionId = null;
        String userid = null;
        String nick = null;
        String country = null;
        String ip = null;
        String page = null;
        String started = null;
        String pickedUp = null;
        String ended = null;
        String result = null;
        String staff = null;
        String rate = null;
        String bov = null;
        String inc = null;
        String outgoing = null;
        String queue = null;
        String seq = null;
        String strut = null;
        final List l = new ArrayList();
        final HelpText ht = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer sb = new StringBuffer();

        // this.page is the field from the constructor or parseXml, not the local page reassigned
        // inside the loop.
        sb.append(ht.searchDetailHead.replaceAll("%currentPage%", this.page + "")).append("\r\n");
        sb.append(ht.filterHeader).append("\r\n");

        // one summary line and one transcript link per result
        for (int i = 0; i < searchTerms.size(); i++)
        {
            t = (Element)searchTerms.get(i);
            sessionId = t.getAttributeValue("sid");
            parentSessionId = t.getAttributeValue("psid");
            userid = t.getAttributeValue("userid");
            nick = t.getAttributeValue("nk");
            country = t.getAttributeValue("country");
            ip = t.getAttributeValue("ip");
            page = t.getAttributeValue("p");
            started = t.getAttributeValue("st");
            pickedUp = t.getAttributeValue("pt");
            ended = t.getAttributeValue("et");
            result = t.getAttributeValue("r");
            staff = t.getAttributeValue("staff");
            rate = t.getAttributeValue("rm");
            bov = t.getAttributeValue("bt");
            inc = t.getAttributeValue("dr");
            outgoing = t.getAttributeValue("rt");
            queue = t.getAttributeValue("q");
            seq = t.getAttributeValue("srt");
            strut = t.getAttributeValue("strut");

            sb.append(userid + "\t" + staff + "\t\t" + result + "\t\t" + country);
            sb.append("\r\nhttp://" + host + ":" + port + "/transcript?g=" + group + "&u=bot&tid=" + sessionId +
                "&msgr=" + this.transcriptMessenger + "\r\n");
        }


        // Header and every result share one buffer, so the list holds a single string even when
        // there are no results.
        l.add(sb.toString());
        return(l);
    }
}
