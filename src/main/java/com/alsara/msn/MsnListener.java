package com.alsara.msn;

/**
 * Interface for watching various state-changing events in the MSN client.
 * 
 */
public interface MsnListener {

	/**
	 * Listener called after successful login to the MSN servers.
	 * 
	 * @param passportId
	 *            Passport id of the logged in user.
	 */
	public void onLoginSucceed(String passportId);

	/**
	 * Listener called when the login to MSN servers fails.
	 * 
	 * @param errorCode
	 *            The error code returned from the MSN server in response to the
	 *            authentication attempt.
	 */
	public void onLoginFailed(int errorCode);
	
	/**
	 * Called when the connection to the server ends.
	 */
	public void onDisconnected();

	/**
	 * Listener called for each group data sent from the server.
	 * 
	 * @param groupInfo
	 *            Group data.
	 */
	public void onExistingGroup(GroupInfo groupInfo);

	/**
	 * Listener called for each contact sent from the server.
	 * 
	 * @param contact
	 *            The MsnContact object.
	 */
	public void onContactOnline(MsnContact contact);

	/**
	 * Listener called for each contact offline notification received from the
	 * server.
	 * 
	 * @param passportID
	 *            The passportID/email address of the now-offline contact.
	 */
	public void onContactOffline(String passportID);

	/**
	 * Listener called when a contact is already online.
	 * 
	 * @param contact
	 *            The contact that is already online.
	 */
	public void onContactAlreadyOnline(MsnContact contact);

	/**
	 * Called when a contact is added to the contact list.
	 */
	public void onContactListAdd(MsnContact contact);

	/**
	 * The switchboard session-start and session-stop callbacks carry the affected switchboard.
	 */
	public void onSessionStarted(SwitchboardServer switchboardServer);

	public void onSessionStopped(SwitchboardServer switchboardServer);

	/**
	 * PendingMessageQueue flushes its queued messages for the contact here.
	 */
	public void onContactJoinedSession(SwitchboardServer switchboardServer,
			MsnContact contact);

	public void onContactLeftSession(SwitchboardServer switchboardServer,
			String passportID);

	/**
	 * displayName belongs to the contact who is typing.
	 */
	public void onContactTyping(SwitchboardServer switchboardServer,
			MsnContact contact, String displayName);

	public void onInstantMessage(SwitchboardServer switchboardServer,
			MsnContact contact, MsnMessage message);

	/**
	 * Called when a contact sends a nudge.
	 */
	public void onContactNudge(MsnContact contact);

	/**
	 * Called when a contact adds or removes this user from their list.
	 */
	public void onContactAddedMe(MsnContact contact);

	public void onContactRemovedMe(MsnContact contact);

	public void onContactListFull();

	public void onContactRenamed(MsnContact contact);

}
