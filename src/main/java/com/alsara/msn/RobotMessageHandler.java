/*
 * Drives the robot's messenger from messages that arrive on a session. handle greets a session by
 * writing an InfoMessage. onMessage switches on the type code, casting to the matching message
 * class, to log in, log out, add or remove a monitored contact, or forward the message to its
 * recipients.
 */
package com.alsara.msn;

import java.io.UnsupportedEncodingException;

import org.apache.mina.common.IoSession;

import unnamed.AlertMessage;
import unnamed.BlockListMessage;
import unnamed.BlockOutMessage;
import unnamed.HelpText;
import unnamed.HelpTextCache;
import unnamed.InfoMessage;
import unnamed.Log;
import unnamed.Message;
import unnamed.ResultMessage;
import unnamed.SessionListener;

final class RobotMessageHandler implements SessionListener {

	private Robot robot;

	RobotMessageHandler(Robot robot) {
		this.robot = robot;
	}

	public final void handle(IoSession session) {
		try {
			session.write(new InfoMessage());
		} catch (Exception e) {
			Log.error(e);
		}
	}

	public final void onMessage(Message message) {
		if(message.getTypeCode().equals("BL")) {
			final BlockListMessage blockListMessage = (BlockListMessage)message;
			// An empty password marks a login reply rather than credentials: user id "0" is logged
			// as success, anything else as an error. RobotObserver.onLoginFailed puts the error
			// code in that field.
			if(blockListMessage.getPassword().length() > 0) {
				final HelpText helpText = HelpTextCache.loadHelpText(PropertyLookup.lookup(message.getKey()));
				robot.messenger.setAccount(blockListMessage.getAccount(), blockListMessage.getPassword());
				robot.messenger.setDisplayName(helpText.getDisplayName());
				robot.messenger.setPersonalMessage(helpText.getPersonalMessage().trim() + helpText.liveHelpHomeUrl);
				robot.messenger.login();
			}else {
				if(blockListMessage.getUserId().equals("0")) {
					Log.debug("Login msn bot success!");
				}else {
					Log.error("Login msn bot error");
				}
			}
			return;
		}
		if(message.getTypeCode().equals("BLO")) {
			// Logs out, then reports the account's passport id back in a BlockOutMessage.
			robot.messenger.logout();
			BlockOutMessage blockOutMessage = new BlockOutMessage(robot.messenger.getPassportID());
			robot.connection.send(blockOutMessage);
			return;
		}
		if(message.getTypeCode().equals("AM")) {
			ResultMessage resultMessage = (ResultMessage)message;
			// Only a result of 0 adds the key as a contact; every result is logged.
			if(resultMessage.getResult() == 0) {
				robot.messenger.requestAddContact(resultMessage.getKey());
			}
			Log.debug("Add monitor " + resultMessage.getKey() + " result: " + resultMessage.getResult());
			return;
		}
		if(message.getTypeCode().equals("DM")) {
			AlertMessage alertMessage = (AlertMessage)message;
			if(alertMessage.isAlert()) {
				try {
					Robot.forwardMessage(robot, alertMessage.getKey(), alertMessage);
				} catch (UnsupportedEncodingException e) {
					Log.error(e);
				}
			}
			// The contact is removed whether or not the alert was forwarded.
			robot.messenger.requestRemoveContact(alertMessage.getKey());
			Log.debug("Del monitor " + alertMessage.getKey() + " result: " + alertMessage.getCount());
			return;
		}
		// the key holds a comma separated list of recipients
		final String key = message.getKey();
		final String[] keys = key.split(",");
		for(int i = 0; i < keys.length; i++) {
			if(keys[i].trim().length() != 0) {
				try {
					Robot.forwardMessage(robot, keys[i].trim(), message);
				} catch (UnsupportedEncodingException e) {
					Log.error(e);
				}	
			}
		}
	}
}
