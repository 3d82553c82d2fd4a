/*
 * Carries both halves of the login exchange. parseXml reads account, password and userId from the
 * server's frame, and setUserId records the outcome. toXml writes account and userId back, never
 * the password. A missing password reads as empty and a missing userId as "0", the same defaults
 * the fields start with.
 */
package unnamed;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Message of type "BL": from the server a login request (account and password), to it the login
 * result (account and userId, "0" on success, else the error code).
 */
public final class BlockListMessage extends AbstractMessage {

    private String account = null;

    private String password = "";

    private String userId = "0";

    public BlockListMessage() {
    }

    public BlockListMessage(final String account) {
        this.account = account;
    }

    @Override
    public final void parseXml(final Document msgData) {
        super.parseXml(msgData);
        final Element root = msgData.getRootElement();
        account = root.getAttributeValue("account");
        password = root.getAttributeValue("password", "");
        userId = root.getAttributeValue("userId", "0");
    }

    @Override
    public final Document toXml() {
        final Document doc = super.toXml();
        if (account != null) {
            doc.getRootElement().setAttribute("account", account);
        }
        // userId is written with no check, unlike account, so every outgoing frame carries a
        // result code. It stays "0" unless parseXml or setUserId changed it.
        doc.getRootElement().setAttribute("userId", userId);
        return doc;
    }

    public final String getTypeCode() {
        return "BL";
    }

    public final List toDisplayLines() {
        // Returns null, not an empty list, so a caller that walks the lines must check for null
        // first.
        return null;
    }

    public final String getAccount() {
        return account;
    }

    public final String getPassword() {
        return password;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }
}
