/*
 * Contract for every protocol message: type code, key, XML in and out, display lines.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;

public interface Message {
    String getTypeCode();
    
    String getKey();

    Document toXml();
    
    void parseXml(final Document msgData);
    
    List toDisplayLines();
}
