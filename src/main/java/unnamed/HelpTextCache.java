/*
 * Keeps a table from language key to an XML element of localized strings, filled by register and
 * read by loadHelpText into one static HelpText. Every load overwrites the fields of that single
 * shared instance, so a HelpText returned earlier changes when another key is loaded. Null or
 * empty keys map to "default" in both methods, so a register and a load with either one match.
 */
package unnamed;

import java.util.Hashtable;

import org.jdom.Element;

public final class HelpTextCache {
	private static HelpText helpText = null;
	private static Hashtable helpTextsByKey = new Hashtable();
	
	public static HelpText loadHelpText(final String key) {
		String k = key;
		if (helpText == null) {
			helpText = new HelpText();
		}
		Element e = null;
		if (k == null || k.equals("")) {
			k = "default";
		}
		// The element for k must already be registered and hold every child read below; each line
		// dereferences it and its children without checks.
		if (helpTextsByKey.containsKey(k)) {
			e = (Element)helpTextsByKey.get(k);
		}
        helpText.helpCommandHead1 = e.getChild("HELP-COMMAND-HEAD1").getAttributeValue("value");
        helpText.helpCommandHead2 = e.getChild("HELP-COMMAND-HEAD2").getAttributeValue("value");
        helpText.helpCommandTail = e.getChild("HELP-COMMAND-TAIL").getAttributeValue("value");
        // Command help lines start with the command and tabs so the descriptions line up; the
        // longer /stopmonitor gets one tab instead of two.
        helpText.helpCommand = "/help\t\t" + e.getChild("HELP-COMMAND").getAttributeValue("value");
        helpText.setPersonalMessage(e.getChild("PERSONAL-MESSAGE").getAttributeValue("value"));
        helpText.displayName = e.getChild("DISPLAY-NAME").getAttributeValue("value");
        helpText.helpOnlineStaff = "/staff\t\t" + e.getChild("HELP-ONLINE-STAFF").getAttributeValue("value");
        helpText.helpOnlineConversation = "/con\t\t" + e.getChild("HELP-ONLINE-CONVERSATION").getAttributeValue("value");
        // The monitor help adds the localized EXAMPLE label and a sample command after two-space
        // gaps.
        helpText.monitorConversationHelp = "/monitor\t\t" + e.getChild("HELP-MONITOR-CONVERSATION").getAttributeValue("value") 
			+ "  " + e.getChild("EXAMPLE").getAttributeValue("value") + "  " + "/monitor" + " guest1";
        helpText.stopMonitorHelp =  "/stopmonitor\t" + e.getChild("HELP-DISMONITOR-CONVERSATION").getAttributeValue("value");
        helpText.onlineStaff = e.getChild("ONLINE-STAFF").getAttributeValue("value");
        helpText.onlineConversation = e.getChild("ONLINE-CONVERSATION").getAttributeValue("value");
        helpText.noOnlineConversation = e.getChild("NO-ONLINE-CONVERSATION").getAttributeValue("value");
        helpText.noOnlineStaff = e.getChild("NO-ONLINE-STAFF").getAttributeValue("value");
        helpText.monitorConversationSuccess = e.getChild("MONITOR-CONVERSATION-SUCCESS").getAttributeValue("value");
        helpText.monitorConversationError = e.getChild("MONITOR-CONVERSATION-ERROR").getAttributeValue("value");
        helpText.monitorConversationMiddle = e.getChild("MONITOR-CONVERSATION-MIDDLE").getAttributeValue("value") + " ";
        helpText.dismonitorConversationSuccess = e.getChild("DISMONITOR-CONVERSATION-SUCCESS").getAttributeValue("value");
        helpText.dismonitorConversationError = e.getChild("DISMONITOR-CONVERSATION-ERROR").getAttributeValue("value");
        helpText.searchResultHead = e.getChild("SEARCH-RESULT-HEAD").getAttributeValue("value");
        helpText.searchResultTail = e.getChild("SEARCH-RESULT-TAIL").getAttributeValue("value");
        // The filter header joins four column labels with tabs.
        helpText.filterHeader = e.getChild("CLIENT").getAttributeValue("value") + "\t" 
        	+ e.getChild("STAFF").getAttributeValue("value") + "\t"
        	+ e.getChild("DEPARTMENT").getAttributeValue("value") + "\t"
        	+ e.getChild("COUNTRY").getAttributeValue("value");
        String searchCommandHelp = "/search\t\t" + e.getChild("HELP-SEARCH").getAttributeValue("value") + "  " + e.getChild("EXAMPLE").getAttributeValue("value") + "  " + "/search" + " 2008-1-1 2008-2-1 keyword";
        // The leading tab matches the tab SessionListMessage writes before each row's first
        // column.
        helpText.sessionListHeader = "\t" + e.getChild("STAFF").getAttributeValue("value") + "\t"
        	+ e.getChild("CLIENT").getAttributeValue("value") + "\t"
        	+ e.getChild("DATETIME").getAttributeValue("value");
        helpText.monitorTerminated = e.getChild("MONITOR-TERMINATED").getAttributeValue("value");
        helpText.searchDetailHead = e.getChild("SEARCH-DETAIL-HEAD").getAttributeValue("value");
        String searchDetailTail = "\t\t\t" + e.getChild("HELP-SEARCH-TAIL").getAttributeValue("value");
        helpText.liveHelpUrl   = "\t\t\t" + e.getChild("LIVE_HELP_URL").getAttributeValue("value");
        helpText.liveHelpHomeUrl   = e.getChild("LIVE_HELP_HOME_URL").getAttributeValue("value");

		return helpText;
	}
	
	public static void register(final Element e, final String key) {
		// The LIVE_HELP_URL and LIVE_HELP_HOME_URL children are appended to the caller's element,
		// which loadHelpText later reads; registering the same element twice appends them again.
		final Element urlE = new Element("LIVE_HELP_URL");
		urlE.setAttribute("value", "http://www.vendor.example/live-chat-remote.html");
		e.addContent(urlE);
		final Element urlhomeE = new Element("LIVE_HELP_HOME_URL");
		urlhomeE.setAttribute("value", " --http://www.support.example");
		e.addContent(urlhomeE);
		String k = key;
		if (k == null || k.equals("")) {
			k = "default";
		}
		// A new element replaces any one already stored under the same key.
		if (helpTextsByKey.containsKey(k)) {
			helpTextsByKey.remove(k);
		}
		helpTextsByKey.put(k, e);
	}
}
