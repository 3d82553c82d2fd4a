package unnamed;

import java.util.List;

/**
 * The display lines of a message, to be sent over MSN.
 */
public final class Request {

    private final Message message;

    public Request(final Message message) {
        this.message = message;
    }

    public final List getContent() {
        // May return null, as some message types have no lines.
        return message.toDisplayLines();
    }
}
