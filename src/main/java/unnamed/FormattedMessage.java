/*
 * Base for messages that carry a sender name, a note, a detail text and a flag, alongside the
 * address and messenger; subclasses supply the type code. Only name and detail reach the display
 * line, as "name: detail". Note and flagged are held for callers through the getters and setters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Message with a sender name, a note, a text and a flag; displayed as one "name: text" line.
 */
public abstract class FormattedMessage extends AbstractMessage {

    private String name = null;

    private String note = null;

    private String detail = null;

    private boolean flagged = false;

    public FormattedMessage() {
    }

    /**
     * Sets every field at once. The no-argument constructor leaves them null and false until the
     * setters fill them.
     */
    public FormattedMessage(final String address, final String messenger,
            final String name, final String note, final String detail,
            final boolean flagged) {
        setAddress(address);
        setMessenger(messenger);
        this.name = name;
        this.note = note;
        this.detail = detail;
        this.flagged = flagged;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(final String note) {
        this.note = note;
    }

    public final String getDetail() {
        return detail;
    }

    public final void setDetail(final String detail) {
        this.detail = detail;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    public List toDisplayLines() {
        final List result = new ArrayList();
        // Concatenation prints a null as "null". For example, name "Guest" with no detail gives
        // "Guest: null".
        result.add(name + ": " + detail);
        return result;
    }
}
