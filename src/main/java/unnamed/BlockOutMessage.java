package unnamed;

import java.util.List;

/**
 * Message of type "BLO": from the server a logout request, to it the logout notice.
 */
public final class BlockOutMessage extends AbstractMessage {

    public BlockOutMessage() {
    }

    /**
     * Only the messenger is set, so toXml writes it and no address.
     */
    public BlockOutMessage(final String messenger) {
        setMessenger(messenger);
    }

    public final String getTypeCode() {
        return "BLO";
    }

    public final List toDisplayLines() {
        return null;
    }
}
