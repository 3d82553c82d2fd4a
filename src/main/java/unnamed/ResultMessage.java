/*
 * Incoming AM message whose root r attribute holds an integer result exposed by getResult;
 * toDisplayLines returns null.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class ResultMessage extends AbstractMessage {

    private int result;
    
    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        
        // The r attribute must exist and be a decimal integer; otherwise getValue or parseInt
        // throws.
        this.result = Integer.parseInt(root.getAttribute("r").getValue()); 
    }

    @Override
    public final Document toXml() {
        return super.toXml();
    }

    public final String getTypeCode() {
        return "AM";
    }

    public final List toDisplayLines() {
        return null;
    }

	/**
	 * @return the result
	 */
	public final int getResult() {
		return result;
	}
}
