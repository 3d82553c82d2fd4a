/*
 * Implements every MsnListener callback as an empty method, so a listener can extend this class
 * and override only the events it handles. PendingMessageQueue overrides only
 * onContactJoinedSession, and RobotObserver overrides the login and contact events; any event a
 * subclass leaves alone is dropped.
 */
package com.alsara.msn;

public class MsnListenerAdapter implements MsnListener {

	/**
	 * PendingMessageQueue overrides this to send the messages queued for the joining contact.
	 */
	public void onContactJoinedSession(
			SwitchboardServer switchboardServer, MsnContact contact) {
		
	}

	public void onContactLeftSession(
			SwitchboardServer switchboardServer, String passportID) {
		
	}

	public void onContactOffline(String passportID) {
		
	}

	public void onContactOnline(MsnContact contact) {
		
	}

	public void onLoginFailed(int errorCode) {
		
	}

	public void onLoginSucceed(String passportId) {
		
	}

	/**
	 * No-op here; RobotObserver overrides it to report the disconnect.
	 */
	public void onDisconnected() {

	}

	public void onInstantMessage(SwitchboardServer switchboardServer,
			MsnContact contact, MsnMessage message) {
		
	}

	public void onContactNudge(MsnContact contact) {
		
	}

	public void onSessionStarted(SwitchboardServer switchboardServer) {
		
	}

	public void onSessionStopped(SwitchboardServer switchboardServer) {
		
	}

	public void onContactListFull() {
		
	}

	public void onContactAddedMe(MsnContact contact) {
		
	}

	public void onContactAlreadyOnline(MsnContact contact) {
		
	}

	public void onContactListAdd(MsnContact contact) {
	}

	public void onContactRemovedMe(MsnContact contact) {
		
	}

	public void onContactRenamed(MsnContact contact) {
	}

	public void onContactTyping(SwitchboardServer switchboardServer,
			MsnContact contact, String displayName) {
		
	}

	public void onExistingGroup(GroupInfo groupInfo) {
		
	}

}
