/*
 * Turns the server's "EAM" frame into one line: the monitorTerminated text chosen for the
 * messenger key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.alsara.msn.PropertyLookup;

/**
 * Message of type "EAM": the monitored conversation ended.
 */
public final class EamMessage extends AbstractMessage {

    public final String getTypeCode() {
        return "EAM";
    }

    public final List toDisplayLines() {
        final List result = new ArrayList();
        // The key is the messenger, passed through PropertyLookup.lookup to pick which HelpText is
        // loaded.
        final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(getKey()));
        result.add(helpText.monitorTerminated);
        return result;
    }
}
