/*
 * Holds the robot's display texts as package-private fields, which other classes of the package
 * read directly, for example monitorTerminated and onlineStaff. liveHelpHomeUrl is public.
 * personalMessage is private and reached only through its getter and setter. displayName has a
 * getter but no setter.
 */
package unnamed;

/**
 * The robot's texts, filled by HelpTextCache.loadHelpText.
 */
public final class HelpText {
    String helpCommandHead1;
    String helpCommandHead2;
    String helpCommandTail;
    String helpCommand;
    String helpOnlineStaff;
    String helpOnlineConversation;
    String monitorConversationHelp;
    String stopMonitorHelp;
    String onlineStaff;
    String onlineConversation;
    String noOnlineConversation;
    String noOnlineStaff;
    String monitorConversationSuccess;
    String monitorConversationError;
    String monitorConversationMiddle;
    String dismonitorConversationSuccess;
    String dismonitorConversationError;
    String searchResultHead;
    String searchResultTail;
    String filterHeader;
    String sessionListHeader;
    String monitorTerminated;
    String searchDetailHead;
    String liveHelpUrl;
    public String liveHelpHomeUrl;
    String displayName;
    /**
     * Unlike the other texts it is private, so code outside this class reads it through
     * getPersonalMessage and changes it only through setPersonalMessage.
     */
    private String personalMessage;

    public final String getDisplayName() {
        return displayName;
    }

    public final String getPersonalMessage() {
        return personalMessage;
    }

    public final void setPersonalMessage(final String personalMessage) {
        this.personalMessage = personalMessage;
    }
}
