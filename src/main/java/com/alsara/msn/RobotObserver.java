/*
 * Turns messenger events into messages sent over the robot's connection: login success or failure,
 * disconnect, and contacts going online or offline. A contact that adds the account is added back
 * and announced. Instant messages and nudges pass first through a CommandParser.
 */
package com.alsara.msn;

import unnamed.BlockListMessage;
import unnamed.BlockOutMessage;
import unnamed.CommandParser;
import unnamed.ContactListMessage;
import unnamed.InstantMessage;
import unnamed.StatusMessage;

final class RobotObserver extends MsnListenerAdapter {
	
	private Robot robot;
	
	RobotObserver(Robot robot) {
		this.robot = robot;
	}
	
	@Override
	public final void onContactJoinedSession(
			SwitchboardServer switchboardServer, MsnContact contact) {
	}

	@Override
	public final void onContactListFull() {
	}

	@Override
	public final void onContactAddedMe(MsnContact contact) {
		// Adds the contact back, then announces the pair with the same ContactListMessage that
		// onContactOnline sends.
		robot.messenger.requestAddContact(contact.getPassportID());
		final ContactListMessage contactListMessage = new ContactListMessage(robot.messenger.getPassportID(), contact.getPassportID());	
		robot.connection.send(contactListMessage);
	}

	@Override
	public final void onContactRemovedMe(MsnContact contact) {
		robot.messenger.requestRemoveContact(contact.getPassportID());
	}
	
	@Override
	public final void onContactNudge(MsnContact contact) {
		// A nudge is handled as if the contact had typed "/help".
		CommandParser parser = new CommandParser("/help", robot.messenger, contact, robot.connection);
		parser.execute();
	}

	@Override
	public final void onInstantMessage(
			SwitchboardServer switchboardServer, MsnContact contact,
			MsnMessage message) {
		
		final String contactPassportId = contact.getPassportID();
		String displayName = contact.getDisplayName();
		// A contact without a display name is labelled by its passport id.
		if(displayName == null) {
			displayName = contactPassportId;
		}
		String body = message.getBody();
		CommandParser parser = new CommandParser(body, robot.messenger, contact, robot.connection);
		// Only bodies for which execute returns false are forwarded as an InstantMessage.
		if(!parser.execute()) {
			final InstantMessage im = new InstantMessage(robot.messenger.getPassportID(), contactPassportId, displayName, null, body, false);
			robot.connection.send(im);
		}
	}

	@Override
	public final void onLoginFailed(int errorCode) {
		BlockListMessage blockListMessage = new BlockListMessage(robot.messenger.getPassportID());
		// The error code goes in the user id field; RobotMessageHandler treats "0" there as a
		// successful login.
		blockListMessage.setUserId(String.valueOf(errorCode));
		robot.connection.send(blockListMessage);
	}

	@Override
	public final void onLoginSucceed(String passportId) {
		// Sent without setting a user id, unlike the failure reply.
		final BlockListMessage message = new BlockListMessage(passportId);
		robot.connection.send(message);
	}

	@Override
	public final void onContactOffline(String passportID) {
		StatusMessage statusMessage = new StatusMessage(passportID);
		robot.connection.send(statusMessage);
	}

	@Override
	public final void onDisconnected() {
		final BlockOutMessage message = new BlockOutMessage(robot.messenger.getPassportID());
		robot.connection.send(message);
	}

	@Override
	public final void onContactOnline(MsnContact contact) {
		final ContactListMessage contactListMessage = new ContactListMessage(robot.messenger.getPassportID(), contact.getPassportID());	
		robot.connection.send(contactListMessage);
	}

}
