package com.alsara.msn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MsnMessenger is the main Msn client class. It manages the connection to
 * Msn servers and dispatches events to its observers.
 * 
 */
public class MsnMessenger implements MsnListener {
	/**
	 * Built once, with only a host name, for the life of the messenger; login and logout reuse
	 * this same instance.
	 */
	private final NotificationServer notificationServer = new NotificationServer(
			this, new ServerInfo(System.getProperty("msn.server", "messenger.hotmail.com")));

	private String passportId;

	private String password;

	private MsnContact owner;

	/**
	 * Guards only loginThread, so two concurrent login calls cannot both start a notification
	 * thread.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private Thread loginThread = null;

	private final HashMap groups = new HashMap();

	private final Map contacts = Collections.synchronizedMap(new HashMap());

	private final HashMap onlineContacts = new HashMap();

	/**
	 * Read by every event dispatch; each dispatch walks a snapshot, so observers may be added or
	 * removed during dispatch or from another thread.
	 */
	private final CopyOnWriteArrayList observers = new CopyOnWriteArrayList();

	private final ConcurrentHashMap sessions = new ConcurrentHashMap();

	/**
	 * Maps a passport ID to the SwitchboardServer that joined that contact. Entries are added on
	 * join and removed on leave or when the session stops.
	 */
	private final ConcurrentHashMap contactSessions = new ConcurrentHashMap();

	/**
	 * Registered as an observer in both constructors, so it sees session events and can send
	 * queued messages when a switchboard opens.
	 */
	private final PendingMessageQueue sessionQueue = new PendingMessageQueue();

	/**
	 * Constructor
	 */
	public MsnMessenger() {
		// This constructor sets no account, so the owner stays null and the owner setters throw
		// until setAccount is called.
		addObserver(this.sessionQueue);
	}

	/**
	 * Constructor
	 * 
	 * @param passportId
	 *            The passport ID
	 * @param password
	 *            The password
	 */
	public MsnMessenger(String passportId, String password) {
		doSetAccount(passportId, password);
		addObserver(this.sessionQueue);
	}

	/**
	 * Set the account of this messenger
	 * 
	 * @param passportId
	 *            The passport ID
	 * @param password
	 *            The password
	 */
	public void setAccount(String passportId, String password) {
		doSetAccount(passportId, password);
	}

	/**
	 * Return the passport ID
	 * 
	 * @return The passport ID
	 */
	public String getPassportID() {
		return this.passportId;
	}

	/**
	 * Return the password of this account
	 * 
	 * @return The password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Set the auto reconnect status of the notification server.
	 * 
	 * @param value
	 *            <code>true</code> if the server should auto reconnect,
	 *            otherwise <code>false</code>
	 */
	public void setAutoConnect(boolean value) {
		this.notificationServer.setAutoConnect(value);
	}

	/**
	 * Login to Msn server
	 */
	public void login() {
		try {
			this.lock.lock();
			// A new thread starts only if none has been started or the last one has finished, so
			// repeated login calls while connected do nothing.
			if (this.loginThread == null || !this.loginThread.isAlive()) {
				this.loginThread = new Thread(notificationServer);
				this.loginThread.setName(notificationServer.getServerName());
				this.loginThread.start();
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Logout from Msn server
	 */
	public void logout() {
		// Auto reconnect is turned off first, so the logout does not start a new connection.
		this.setAutoConnect(false);
		this.notificationServer.logout();
	}

	/**
	 * Return the information of the owner account
	 * 
	 * @return The MsnContact object of the owner account
	 */
	public MsnContact getOwner() {
		return this.owner;
	}

	/**
	 * Set the display name of the owner
	 * 
	 * @param displayName
	 *            The display name
	 */
	public void setDisplayName(String displayName) {
		getOwner().setDisplayName(displayName);
	}

	/**
	 * Set the personal message of the owner
	 * 
	 * @param personalMessage
	 *            The personal message to be set
	 */
	public void setPersonalMessage(String personalMessage) {
		getOwner().setPersonalMessage(personalMessage);
	}

	/**
	 * Set the display picture of the owner
	 * 
	 * @param path
	 *            The path of the display picture
	 * @throws FileNotFoundException
	 */
	public void setDisplayPicture(String path) throws FileNotFoundException {
		// Only checks that the file exists when the call is made; the path is stored, not the
		// file's content.
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		getOwner().setDisplayPicture(path);
	}

	/**
	 * Return the display picture path
	 * 
	 * @return The display picture path
	 */
	public String getDisplayPicture() {
		return getOwner().getDisplayPicture();
	}

	/**
	 * Add a group to this MsnMessenger
	 * 
	 * @param group
	 *            The group to be added
	 */
	public void addGroup(GroupInfo group) {
		this.groups.put(group.getGuid(), group);
	}

	/**
	 * Add a contact to this MsnMessenger
	 * 
	 * @param contact
	 *            The contact to be added
	 */
	public void addContact(MsnContact contact) {
		// A contact with the same passport ID replaces the earlier entry.
		this.contacts.put(contact.getPassportID(), contact);
	}

	/**
	 * Return the contact object with specified passport ID
	 * 
	 * @param passportID
	 *            The specified passport ID
	 * @return The contact object, if the specified passport does not belong to
	 *         this contact list, then a new contact object is returned
	 */
	public MsnContact getContact(String passportID) {
		// An unknown passport gets a new contact that is not stored, so changes to it are lost and
		// each call returns a different object.
		MsnContact contact = (MsnContact) this.contacts.get(passportID);
		if (contact == null) {
			contact = new MsnContact(passportID);
		}
		return contact;
	}

	/**
	 * Return the online contacts
	 * 
	 * @return The online contacts
	 */
	public HashMap getOnlineContacts() {
		// Returns the live map, not a copy; callers see later changes and can change it.
		return onlineContacts;
	}

	/**
	 * Add an observer to this MsnMessenger
	 * 
	 * @param listener
	 *            The observer to be added
	 */
	public void addObserver(MsnListener listener) {
		this.observers.add(listener);
	}

	/**
	 * Remove an observer from this MsnMessenger
	 * 
	 * @param listener
	 *            The observer to be removed
	 */
	public void removeObserver(MsnListener listener) {
		this.observers.remove(listener);
	}

	/**
	 * Send an instant message to a contact
	 * 
	 * @param passportID
	 *            The passport ID of the contact to receive the message
	 * @param messages
	 *            The list of the message to send
	 * @throws UnsupportedEncodingException
	 */
	public void sendInstantMessage(String passportID, List messages) throws UnsupportedEncodingException {
		// A null list does nothing. Messages for a contact with no session who is not online are
		// dropped without notice.
		if (messages != null) {
			Iterator it = messages.iterator();
			while (it.hasNext()) {
				String message = (String) it.next();
				// Get the switchboard server of this contact
				SwitchboardServer server = (SwitchboardServer) this.contactSessions.get(passportID);
				if (server != null) {
					// There is already a switchboard session exists, just send
					// the message
					server.sendInstantMessage(new MsnMessage(message));
				} else {
					// No switchboard session is available, check if this
					// passport is online
					if (this.onlineContacts.containsKey(passportID)) {
						// Check if there is already a pending message on the
						// queue
						if (!this.sessionQueue.hasPending(passportID)) {
							// There is no pending message, we must ask for a
							// new switchboard from Notification server
							this.notificationServer.requestChat(passportID);
						}
						// We will just add this message to the pending message
						// queue,
						this.sessionQueue.addPending(passportID, message);
					}
				}
			}
		}
	}

	/**
	 * Send a request to add the passport ID to the contact list
	 * 
	 * @param passportID
	 *            The passport ID to be added
	 */
	public void requestAddContact(String passportID) {
		this.notificationServer.requestAdd(passportID);
	}

	/**
	 * Send a request to remove a contact
	 * 
	 * @param passportID
	 *            The passport ID to be removed
	 */
	public void requestRemoveContact(String passportID) {
		MsnContact contact = (MsnContact) this.contacts.get(passportID);
		if (contact != null) {
			this.notificationServer.requestRemove(contact);
		}
	}

	public void onContactOnline(MsnContact contact) {
		String passportID = contact.getPassportID();
		// Checked before the put, because the put always refreshes the stored contact; observers
		// hear only the change from offline to online.
		boolean contained = this.onlineContacts.containsKey(passportID);
		// Add it to online contact list
		this.onlineContacts.put(passportID, contact);
		// Notifies new online contact only
		if (!contained) {
			Iterator it = this.observers.iterator();
			while (it.hasNext()) {
				MsnListener listener = (MsnListener) it.next();
				listener.onContactOnline(contact);
			}
		}
	}

	public void onContactOffline(String passportID) {
		this.onlineContacts.remove(passportID);
		// Notifies observers
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactOffline(passportID);
		}
	}

	public void onInstantMessage(SwitchboardServer server, MsnContact contact, MsnMessage message) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onInstantMessage(server, contact, message);
		}
	}

	public void onContactNudge(MsnContact contact) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactNudge(contact);
		}
	}

	public void onContactJoinedSession(SwitchboardServer server, MsnContact contact) {
		// This must come before observers are told, so a listener that sends a message at once
		// finds the session.
		this.contactSessions.put(contact.getPassportID(), server);
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactJoinedSession(server, contact);
		}
	}

	public void onContactLeftSession(SwitchboardServer server, String passportID) {
		this.contactSessions.remove(passportID, server);
		// Remove the pending messages
		this.sessionQueue.removePending(passportID);
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactLeftSession(server, passportID);
		}
	}

	public void onLoginFailed(int errorCode) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onLoginFailed(errorCode);
		}
	}

	public void onLoginSucceed(String passportID) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onLoginSucceed(passportID);
		}
	}

	public void onDisconnected() {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onDisconnected();
		}
	}

	public void onSessionStarted(SwitchboardServer server) {
		this.sessions.put(server.getID(), server);
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onSessionStarted(server);
		}
	}

	public void onSessionStopped(SwitchboardServer server) {
		this.sessions.remove(server.getID());
		// Remove this server from the contact session list
		MsnContact[] contacts = server.getContacts();
		// A contact that has joined a newer session keeps it.
		for (int i = 0; i < contacts.length; i++) {
			this.contactSessions.remove(contacts[i].getPassportID(), server);
		}
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onSessionStopped(server);
		}
	}

	public void onContactListFull() {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactListFull();
		}
	}

	public void onContactAddedMe(MsnContact contact) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactAddedMe(contact);
		}
	}

	public void onContactAlreadyOnline(MsnContact contact) {
		String id = contact.getPassportID();
		// Unlike onContactOnline, observers are notified even if the contact is already in the
		// online map.
		this.onlineContacts.put(id, contact);
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactAlreadyOnline(contact);
		}
	}

	public void onContactListAdd(MsnContact contact) {
		this.contacts.put(contact.getPassportID(), contact);
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactListAdd(contact);
		}
	}

	public void onContactRemovedMe(MsnContact contact) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactRemovedMe(contact);
		}
	}

	public void onContactRenamed(MsnContact contact) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactRenamed(contact);
		}
	}

	public void onContactTyping(SwitchboardServer server, MsnContact contact, String alias) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onContactTyping(server, contact, alias);
		}
	}

	public void onExistingGroup(GroupInfo group) {
		Iterator it = this.observers.iterator();
		while (it.hasNext()) {
			MsnListener listener = (MsnListener) it.next();
			listener.onExistingGroup(group);
		}
	}

	private void doSetAccount(String passportId, String password) {
		this.passportId = passportId;
		this.password = password;
		// Replaces the owner object, so a display name, personal message or picture set earlier is
		// lost.
		this.owner = new MsnContact(passportId);
	}
}
