/*
 * BS search message: the outgoing form carries the keyword and a fixed page size, the reply
 * carries total pages and total count, and toDisplayLines fills those totals into the localized
 * result header followed by the localized tail.
 */
package unnamed;

import com.alsara.msn.MsnContact;
import com.alsara.msn.PropertyLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;

public final class SearchResultMessage extends AbstractMessage {
	
	private String searchKeyword = "";
    
    private String totalPages = "";
    
    private String totalCount = "";
    
    private MsnContact contact = null;

    public SearchResultMessage(final String to, final String from, final String searchKeyword, final MsnContact contact) {
        setAddress(to);
        setMessenger(from);
        this.searchKeyword = searchKeyword;
        this.contact = contact;
    }
    
    public SearchResultMessage() {
    	
    }

    @Override
    public final String getTypeCode() {
        return "BS";
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        totalPages = root.getAttributeValue("tp");
        totalCount = root.getAttributeValue("tc");
    }

    @Override
    public final Document toXml() {
        final Document doc = super.toXml();
        // np is always "5"; the keyword is also stored on the contact, so toXml needs the contact
        // given to the four-argument constructor.
        doc.getRootElement().setAttribute("s", searchKeyword);
        doc.getRootElement().setAttribute("np", "5");
        contact.setSearchStr(searchKeyword);
        return doc;
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        final StringBuffer resultBuffer = new StringBuffer(); 
        final String head = helpText.searchResultHead;
        
        // For example a header "Pages %totalPage%, items %totalCount%" with tp 3 and tc 25 becomes
        // "Pages 3, items 25"; both attributes must have been parsed, since replaceAll rejects a
        // null replacement.
        Pattern p = Pattern.compile("%totalPage%");
        Matcher m = p.matcher(head);
        String resultHead = m.replaceAll(totalPages);
        
        Pattern p1 = Pattern.compile("%totalCount%");
        Matcher m1 = p1.matcher(resultHead);
        resultHead = m1.replaceAll(totalCount);            
        resultBuffer.append(resultHead).append("\r\n");
	        
        resultBuffer.append(helpText.searchResultTail);
        
        result.add(resultBuffer.toString());
        return result;
    }
}
