package unnamed;

import java.util.List;

/**
 * Message of type "MI": a contact came online or added the robot.
 */
public final class ContactListMessage extends AbstractMessage {

    public ContactListMessage() {
    }

    /**
     * In the frames sent, the address is the robot's passport and the messenger is the contact's.
     */
    public ContactListMessage(final String address, final String messenger) {
        setAddress(address);
        setMessenger(messenger);
    }

    public final String getTypeCode() {
        return "MI";
    }

    public final List toDisplayLines() {
        return null;
    }
}
